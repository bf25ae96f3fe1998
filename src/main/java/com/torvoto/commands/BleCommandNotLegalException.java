package com.torvoto.commands;

/**
 * A command has no known reply pattern to wait for.
 */
public class BleCommandNotLegalException extends Exception {

    public BleCommandNotLegalException(String message) {
        super(message);
    }
}
