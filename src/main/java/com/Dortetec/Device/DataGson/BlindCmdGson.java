package com.Dortetec.Device.DataGson;

import java.util.ArrayList;
import java.util.List;

/**
 * The command JSON posted for a blind ("c" of CMDS.JSON): who sends it, the remote, the command,
 * and the timed BLE steps with the reply expected for each.
 */
public class BlindCmdGson {

    private String uuid;
    private String name;
    private String type;
    private String make;
    private int channels;
    private int channel;
    private String command;
    private int steps;
    private List<CmdStep> cmd_list = new ArrayList<>();

    public BlindCmdGson(String uuid, String name, String jsonType, String make, int channels) {
        this.uuid = uuid;
        this.name = name;
        this.type = jsonType;
        this.make = make;
        this.channels = channels;
    }

    public BlindCmdGson setCommand(int channel, String command, int steps) {
        this.channel = channel;
        this.command = command;
        this.steps = steps;
        return this;
    }

    /**
     * @param delay seconds from the start of the command
     */
    public BlindCmdGson appendCmdList(double delay, String cmd, String reply) {
        cmd_list.add(new CmdStep(delay, cmd, reply));
        return this;
    }

    private static class CmdStep {
        private double delay;
        private String cmd;
        private String reply;

        CmdStep(double delay, String cmd, String reply) {
            this.delay = delay;
            this.cmd = cmd;
            this.reply = reply;
        }
    }
}
