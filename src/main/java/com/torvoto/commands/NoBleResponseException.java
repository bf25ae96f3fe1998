package com.torvoto.commands;

/**
 * The device gave no matching reply to a command within the checking limit.
 */
public class NoBleResponseException extends Exception {

    public NoBleResponseException(String message) {
        super(message);
    }
}
