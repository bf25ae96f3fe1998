package com.Dortetec.Device.DataGson;

/**
 * The command JSON of a blind schedule: the remote type, the channel and the command to run.
 */
public class SchBlindGson {

    private String type;
    private int channel;
    private String command;

    public SchBlindGson(String jsonType, int channel, String command) {
        this.type = jsonType;
        this.channel = channel;
        this.command = command;
    }
}
