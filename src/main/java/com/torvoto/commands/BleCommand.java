package com.torvoto.commands;

import java.io.Serializable;

/**
 * One BLE command and the time in ms to wait after sending it.
 */
public class BleCommand implements Serializable {

    private String command;
    private long delay;

    public BleCommand(String command, long delay) {
        this.command = command;
        this.delay = delay;
    }

    public String getCommand() {
        return command;
    }

    public long getDelay() {
        return delay;
    }
}
