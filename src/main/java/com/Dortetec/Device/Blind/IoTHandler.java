/*
 * Builds JSON command documents that tell a hub to drive a blind through a timed list of steps,
 * and publishes them through CloudModeAPI. Both publish methods first fill the press and release
 * code fields from the selected device's name, via initCommand or initCommandMultiChannel. They
 * then assemble the steps in order: a "CON" step with the device address, optional
 * channel-selection steps, a press and release pair for the action, then "NAME?" and "RESET". The
 * static cid is raised before each document is built and is shared by every instance. The
 * device_hub and selected_dev fields of the BlindActivity must be set before either publish is
 * called.
 */
package com.Dortetec.Device.Blind;

import com.Dortetec.DeviceMessenger.amazonMessenger.MQTTMessenger;
import com.obvatix.CloudModeAPI;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IoTHandler {

    /** This class handles IoT related functions */

    private BlindActivity blindActivity;

    private MQTTMessenger messenger;
    final String TAG = this.getClass().getSimpleName() + "SSS";

    /**
     * Holds the last document built; each publish overwrites it before sending.
     */
    private String msg = null;

    //commands

    String STOP_BUTTON_PRESS;
    /**
     * Quoted two-digit codes, null until an init method runs. initCommand sets only the up, down
     * and stop codes and leaves the channel codes as they were.
     */
    String STOP_BUTTON_RELEASE;
    String UP_BUTTON_PRESS;
    String UP_BUTTON_RELEASE;
    String DOWN_BUTTON_PRESS;
    String DOWN_BUTTON_RELEASE;

    public String CHANNEL_BUTTON_PRESS;
    public String CHANNEL_BUTTON_RELEASE;
    public String CHANNEL_RESET_BUTTON_PRESS;
    public String CHANNEL_RESET_BUTTON_RELEASE;


    /**
     * Used as the "D" value of the first step after connecting. The matching release step uses 12
     * / 24.0, which is 0.5.
     */
    public static final int CONNECTION_DELAY = 12;
    /**
     * Static, so the counter is shared across all handlers. Starting at 1 and raised before use,
     * the first document carries CID "2".
     */
    public static int cid = 1;

    public IoTHandler(BlindActivity ma) {

        blindActivity = ma;
    }

    /**
     * Keeps the last two characters and wraps them in double quotes, so "AT+PIO21" becomes
     * "\"21\"". An input shorter than two characters throws StringIndexOutOfBoundsException.
     */
    String getCommandCode(String rawStr) {

        //Collect last two digits to get command code
        String code = rawStr.substring(rawStr.length() - 2);

        return String.format("\"%s\"", code);
    }

    void initCommand(String name) {

        //For single channel blinds
        Pattern x = Pattern.compile("BND-X", Pattern.CASE_INSENSITIVE);
        Matcher matcherX = x.matcher(name);


        // A "BND-X" match anywhere in the name, in any case, picks the first set. There, up press
        // is "21" and release "20", while the other set reverses that pair to press "20", release
        // "21".
        if (matcherX.find()) {
            UP_BUTTON_PRESS = getCommandCode("AT+PIO21");
            UP_BUTTON_RELEASE = getCommandCode("AT+PIO20");

            DOWN_BUTTON_PRESS = getCommandCode("AT+PIO50");
            DOWN_BUTTON_RELEASE = getCommandCode("AT+PIO51");

            STOP_BUTTON_PRESS = getCommandCode("AT+PIO40");
            STOP_BUTTON_RELEASE = getCommandCode("AT+PIO41");

        } else {
            UP_BUTTON_PRESS = getCommandCode("AT+PIO20");
            UP_BUTTON_RELEASE = getCommandCode("AT+PIO21");

            DOWN_BUTTON_PRESS = getCommandCode("AT+PIO40");
            DOWN_BUTTON_RELEASE = getCommandCode("AT+PIO41");

            STOP_BUTTON_PRESS = getCommandCode("AT+PIO30");
            STOP_BUTTON_RELEASE = getCommandCode("AT+PIO31");
        }
    }

    /**
     * Sets the up, down, stop and channel codes. "BND-L" found anywhere in the name, in any case,
     * selects the first set.
     */
    void initCommandMultiChannel(String name)
    {
        //For multi channel blinds
        Pattern x = Pattern.compile("BND-L", Pattern.CASE_INSENSITIVE);
        Matcher matcherX = x.matcher(name);


        // The two sets differ in the down, stop and channel codes. For example, the channel press
        // is "31" here and "51" otherwise, while the reset pair is "70" press and "71" release in
        // both.
        if(matcherX.find()){

            UP_BUTTON_PRESS = getCommandCode("AT+PIO21");
            UP_BUTTON_RELEASE = getCommandCode("AT+PIO20");

            DOWN_BUTTON_PRESS = getCommandCode("AT+PIO51");
            DOWN_BUTTON_RELEASE = getCommandCode("AT+PIO50");

            STOP_BUTTON_PRESS = getCommandCode("AT+PIO41");
            STOP_BUTTON_RELEASE = getCommandCode("AT+PIO40");

            CHANNEL_BUTTON_RELEASE = getCommandCode("AT+PIO30");
            CHANNEL_BUTTON_PRESS = getCommandCode("AT+PIO31");

            CHANNEL_RESET_BUTTON_RELEASE = getCommandCode("AT+PIO71");
            CHANNEL_RESET_BUTTON_PRESS = getCommandCode("AT+PIO70");
        }
        else{
            UP_BUTTON_PRESS = getCommandCode("AT+PIO21");
            UP_BUTTON_RELEASE = getCommandCode("AT+PIO20");

            DOWN_BUTTON_PRESS = getCommandCode("AT+PIO41");
            DOWN_BUTTON_RELEASE = getCommandCode("AT+PIO40");

            STOP_BUTTON_PRESS = getCommandCode("AT+PIO31");
            STOP_BUTTON_RELEASE = getCommandCode("AT+PIO30");

            CHANNEL_BUTTON_RELEASE = getCommandCode("AT+PIO50");
            CHANNEL_BUTTON_PRESS = getCommandCode("AT+PIO51");

            CHANNEL_RESET_BUTTON_RELEASE = getCommandCode("AT+PIO71");
            CHANNEL_RESET_BUTTON_PRESS = getCommandCode("AT+PIO70");
        }
    }



    /**
     * channelNum -1 sends no channel selection. Any other value selects a channel by a reset
     * followed by repeated channel presses.
     */
    void publish(String action, int channelNum) {

        System.out.println(blindActivity.device_hub.getName() + " PUBLISHING... ch=" + channelNum);

        //channel number 0 is sent to the hub as channel 6
        if (channelNum == 0) {
            // Makes 0 and 6 produce identical documents. Both select through five channel presses
            // and report channel 6.
            channelNum = 6;
        }

        String hub_name = blindActivity.device_hub.getName();
        String[] device_name_arr = hub_name.split("-");

        System.out.println("SSS Device name arr:" + Arrays.toString(device_name_arr));

        // Takes the part after the first "-" without its first character, so "HUB-H12" gives "12".
        // A name with no "-" throws ArrayIndexOutOfBoundsException, and an empty second part makes
        // substring(1) throw.
        String device_hub_number = device_name_arr[1].substring(1);

        StringBuilder channel = new StringBuilder();
        // The codes are re-derived on every call, so they follow the currently selected device's
        // name.
        initCommandMultiChannel(blindActivity.selected_dev.getName());

        //channel num == -1 skips the channel selection steps
        if (channelNum != -1) {
            // Reset press after CONNECTION_DELAY, reset release after 0.5, then one press and
            // release pair per step. For example, channelNum 3 adds two pairs, while channelNum 1
            // adds none and relies on the reset alone.
            channel.append("{\"D\" : " + CONNECTION_DELAY + ", \"C\"  : " + CHANNEL_RESET_BUTTON_PRESS + "},\n" +
                    "{\"D\" : 0.5, \"C\"  : " + CHANNEL_RESET_BUTTON_RELEASE + "},\n");

                for(int i = 1; i < channelNum; i++) {
                    channel.append( "{\"D\" : 0.15, \"C\"  : " + CHANNEL_BUTTON_PRESS + "},\n" +
                            "{\"D\" : 0.1, \"C\"  : " + CHANNEL_BUTTON_RELEASE + "},\n");
                }
        }

        StringBuilder bsbCommand = new StringBuilder();
        switch (action) {
            case "UP":
                // Without channel steps, the press carries the CONNECTION_DELAY wait and the
                // release 0.5. With channel steps, that wait is already on the reset step, so
                // press and release each wait 0.5.
                if (channelNum == -1) {

                    bsbCommand.append("{\"D\" : " + CONNECTION_DELAY + ", \"C\"  : " + UP_BUTTON_PRESS + "},\n" +
                            "{\"D\" : " + CONNECTION_DELAY / (double) 24 + ", \"C\"  : " + UP_BUTTON_RELEASE + "},\n");
                } else {

                    bsbCommand.append("{\"D\" : 0.5, \"C\"  : " + UP_BUTTON_PRESS + "},\n" +
                                  "{\"D\" : 0.5, \"C\"  : " + UP_BUTTON_RELEASE + "},\n");
                }

                break;

            case "DOWN":
                if (channelNum == -1) {
                    bsbCommand.append("{\"D\" : " + CONNECTION_DELAY + ", \"C\"  : " + DOWN_BUTTON_PRESS + "},\n" +
                            "{\"D\" : " + CONNECTION_DELAY / (double) 24 + ", \"C\"  : " + DOWN_BUTTON_RELEASE + "},\n");
                } else {

                    bsbCommand.append( "{\"D\" : 0.5, \"C\"  : " + DOWN_BUTTON_PRESS + "},\n" +
                                  "{\"D\" : 0.5, \"C\"  : " + DOWN_BUTTON_RELEASE + "},\n");
                }
                break;

            case "STOP":
                if (channelNum == -1) {
                    bsbCommand.append("{\"D\" : " + CONNECTION_DELAY + ", \"C\"  : " + STOP_BUTTON_PRESS + "},\n" +
                            "{\"D\" : " + CONNECTION_DELAY / (double) 24 + ", \"C\"  : " + STOP_BUTTON_RELEASE + "},\n");
                } else {

                    bsbCommand.append( "{\"D\" : 0.5, \"C\"  : " + STOP_BUTTON_PRESS + "},\n" +
                                  "{\"D\" : 0.5, \"C\"  : " + STOP_BUTTON_RELEASE + "},\n");
                }
                break;

            // An unknown action adds no button steps; the document still carries connect, NAME?
            // and RESET.
            default:
                break;
        }

        // As in the single-channel variant, the counter is raised before the document is built,
        // so it never repeats the CID the hub last had.
        cid++;

        // Every step fragment ends with a comma and "RESET" is last with none, which keeps the
        // array valid JSON. The colons are stripped from the address, so "AA:BB" becomes
        // "CONAABB", and "channel" is written as an unquoted number.
        msg = "{\n" +
                "    \"state\":\n" +
                "    {\n" +
                "        \"desired\":\n" +
                "        {\n" +
                "            \"CID\"  : \"" + cid + "\",\n" +
                "            \"state\"  : \"" + action + "\",\n" +
                "           \"CMD_LST\" :\n" +
                "            {\n" +
                "                \"CMD_Name\"  : \"" + action + "\",\n"+

                "                   \"hubID\"  : \"" + device_hub_number + "\",\n" +
                "                  \"BT_ID\"   : \"" + blindActivity.selected_dev.getName() + "\",\n" +
                "                \"channel\"   :  " + channelNum + ",\n" +
                "                \"CMD_steps\" :\n" +
                "                [\n" +
                "                    {\"D\" : 0, \"C\"  : \"CON" + blindActivity.selected_dev.getDeviceAddress().replace(":","")+ "\"},\n" +

                channel.toString() +
                bsbCommand.toString() +
                "                    {\"D\" : 0.5, \"C\"  : \"NAME?\"},\n" +
                "                    {\"D\" : 0.2, \"C\"  : \"RESET\"}\n" +
                "                ]\n" +
                "             }\n" +
                "        }\n" +
                "    }\n" +
                "}";


        // Hands the finished text, the hub's name and the activity to the cloud API; nothing here
        // waits for a reply.
        CloudModeAPI.INSTANCE.publish(msg, blindActivity.device_hub.getName(), blindActivity);
    }

    /**
     * Single-channel variant: it sends no channel steps and always reports channel 1.
     */
    void publish(String action) {

        System.out.println(blindActivity.device_hub.getName() + " PUBLISHING... ");


        String hub_name = blindActivity.device_hub.getName();
        String[] device_name_arr = hub_name.split("-");

        System.out.println("SSS Device name arr:" + Arrays.toString(device_name_arr));


        String device_hub_number = device_name_arr[1].substring(1);


        // Initialize commands
        initCommand(blindActivity.selected_dev.getName());

        StringBuilder bsbCommand = new StringBuilder();

        switch (action) {

            case "UP":

                // The literal ".0" turns 12 into "12.0"; the release delay is 12 / 24.0, written
                // as 0.5.
                bsbCommand.append("{\"D\" : " + CONNECTION_DELAY + ".0, \"C\"  : " + UP_BUTTON_PRESS + "},\n" +
                        "{\"D\" : " + CONNECTION_DELAY / (double) 24 + ", \"C\"  : " + UP_BUTTON_RELEASE + "},\n");
                break;

            case "DOWN":

                bsbCommand.append("{\"D\" : " + CONNECTION_DELAY + ".0, \"C\"  : " + DOWN_BUTTON_PRESS + "},\n" +
                        "{\"D\" : " + CONNECTION_DELAY / (double) 24 + ", \"C\"  : " + DOWN_BUTTON_RELEASE + "},\n");
                break;

            case "STOP":

                bsbCommand.append("{\"D\" : " + CONNECTION_DELAY + ".0, \"C\"  : " + STOP_BUTTON_PRESS + "},\n" +
                        "{\"D\" : " + CONNECTION_DELAY / (double) 24 + ", \"C\"  : " + STOP_BUTTON_RELEASE + "},\n");
            // "STOP" has no break, but falling into default only breaks, so nothing extra is
            // appended.
            default:
                break;
        }
        // Raised before the document is built, as in the multi-channel variant, and shared with it
        // through the same static counter.
        cid++;

        msg = "{\n" +
                "    \"state\":\n" +
                "    {\n" +
                "        \"desired\":\n" +
                "        {\n" +
                "            \"CID\"  : \"" + cid + "\",\n" +
                "            \"state\"  : \"" + action + "\",\n" +
                "           \"CMD_LST\" :\n" +
                "            {\n" +
                "                \"CMD_Name\"  : \"" + action + "\",\n" +
                "                   \"hubID\"  : \"" + device_hub_number + "\",\n" +
                "                  \"BT_ID\"   : \"" + blindActivity.selected_dev.getName() + "\",\n" +
                "                \"channel\"   :  " + 1 + ",\n" +
                "                \"CMD_steps\" :\n" +
                "                [\n" +
                "                    {\"D\" : 0, \"C\"  : \"CON" + blindActivity.selected_dev.getDeviceAddress().replace(":","") + "\"},\n" +
                bsbCommand.toString() +
                "                    {\"D\" : 0.5, \"C\"  : \"NAME?\"},\n" +
                "                    {\"D\" : 0.2, \"C\"  : \"RESET\"}\n" +
                "                ]\n" +
                "             }\n" +
                "        }\n" +
                "    }\n" +
                "}";


        CloudModeAPI.INSTANCE.publish(msg, blindActivity.device_hub.getName(), blindActivity);
    }
}
