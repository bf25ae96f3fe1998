/*
 * Holds the AT-style command strings sent to BLE modules and the table that turns a sent command
 * into the regex its reply must match. getReplPatrnFromCommd is the bridge BleInstrDoer uses: it
 * finds a table key that matches the whole command and rewrites the command with that key's
 * template, so captured pin numbers and levels flow into the expected reply. The nested classes
 * group constants per device family, plus the polling intervals used while waiting for replies.
 */
package com.torvoto.commands;

import android.util.Log;

import java.util.HashMap;

public class BleInstructions {
    public static final String TAG = "SSS BleInstructions";
    public static final String QUESTIONMARK = "?";
    public static final String GET_VERSION = "AT+VERR?";

    /**
     * Caps the reply-polling loops in BleInstrDoer.
     */
    public static final int RESPONSE_CHECKING_LIMIT = 50;

    /**
     * Keys are regexes matched against the full command. Values are replaceAll templates in which
     * $1 and $2 are the key's groups and a doubled backslash emits one literal backslash, so the
     * result is itself a regex. HashMap order is unspecified, so a command matching two keys must
     * get the same result from both, as the two WFC entries give for the literal SSID/password
     * command.
     */
    public static HashMap<String, String> repOfQueryCommd = null;
    static {
        repOfQueryCommd = new HashMap<String, String>();
        // For example, "AT+PIOB?" captures "B" and yields OK\+PIOB:[01], accepting either level.
        repOfQueryCommd.put("AT\\+PIO(.*)\\?", "OK\\\\+PIO$1:[01]");
        // For example, "AT+PIO21" yields OK\+PIO2:1, so the reply must echo the pin and level just
        // set.
        repOfQueryCommd.put("AT\\+PIO(.)([01])", "OK\\\\+PIO$1:$2");
        repOfQueryCommd.put("AT\\+NAME\\?", "OK\\\\+NAME:(.*)");
        repOfQueryCommd.put("AT\\+BATT\\?", "OK\\\\+Get:\\\\d*");
        repOfQueryCommd.put("AT\\+TEMP\\?", "OK\\\\+Get:(.*)");
        repOfQueryCommd.put("WFC->>YOUR_SSID<<->>YOUR_PASSWORD<<-WFC", "OK\\\\+GotIt");
        // Accepts any reply text ending in "WiFi:End"; BleInstrDoer then reads the listener's WiFi
        // response instead.
        repOfQueryCommd.put("SCANXXXXXXXXXXXXXXXX", ".*WiFi:End");
        repOfQueryCommd.put("^WFC->>.*<<->>.*<<-WFC$", "OK\\\\+GotIt");

    }
    public static HashMap<String, String> repOfActionCommd = null;
    static {
        repOfActionCommd = new HashMap<String, String>();
        repOfActionCommd.put("AT\\+PIO(.)([01])", "OK\\\\+PIO$1:$2");
    }

    /**
     * Returns null when no key matches, as for the "AT+ADC4?" channel tests or "AT+VERR?".
     * BleInstrDoer.instructionSendWaitCheck turns that null into BleCommandNotLegalException.
     */
    public static String getReplPatrnFromCommd(String command)
    {
        String ret = null;
        for (String entrySet : repOfQueryCommd.keySet())
        {
            if (command.matches(entrySet))
            {
                ret = command.replaceAll(entrySet, repOfQueryCommd.get(entrySet));
                // Pin 7's reply is expected at the opposite level, so "AT+PIO71" waits for
                // OK\+PIO7:0 and "AT+PIO70" waits for OK\+PIO7:1. The comparison is against the
                // already-escaped pattern text.
                if ( ret.equalsIgnoreCase("OK\\+PIO7:1"))
                {
                    ret = "OK\\+PIO7:0";
                }
                    else if ( ret.equalsIgnoreCase("OK\\+PIO7:0"))
                {
                    ret = "OK\\+PIO7:1";
                }

                Log.d(TAG, "getReplPatrnFromCommd: rep pattern:" +ret);
                return ret;
            }
        }
        return null;
    }

    public static int extractBatteryValue(String receivedString)
    {
        // Takes the text after the first colon, so "OK+Get:87" gives 87. A reply without a colon,
        // or with non-digits after it, throws.
        return Integer.valueOf(receivedString.split("\\:",2)[1]);
    }

    public static float extractInsideTempValue(String receivedString)
    {
        // Uses the same split as the battery value, parsed as a float, so "OK+Get:21.5" gives
        // 21.5.
        String strValue = receivedString.split("\\:",2)[1];
        Log.d("test", strValue);
        return Float.valueOf(strValue);
    }

    public abstract static class INTERVAL
    {
        public static final long BETW_CHANNEL_DOWN_UP = 100;
        public static final long BETW_DOWN_UP = 500;
        /**
         * Sleep in ms between reply checks in BleInstrDoer.instructionSendWaitCheck.
         */
        public static final long BETW_REP_AVAIL_CHECKING = 250;
        /**
         * Derived as 250 − 100 = 150 ms; BETW_QUERY reuses the 500 ms down/up gap.
         */
        public static final long BETW_CHANNEL_NEXT_PRESS = BETW_REP_AVAIL_CHECKING - BETW_CHANNEL_DOWN_UP;
        public static final long BETW_QUERY = BETW_DOWN_UP;
    }

    public abstract static class CommonCommand
    {
        public static final String BATTERY_CHECKING = "AT+BATT?";
        public static final String GET_NAME = "AT+NAME?";
        public static final String INSIDE_TEMP_CHECKING = "AT+TEMP?";
    }

    public abstract static class HeatNGlo{
        public static final long INTERVAL_UP_DOWN = 500;
        public static final long INTERVAL_BUTTON_PRESS = 1500;

        /**
         * Same strings as HZN.POWER_BUTTON_DOWN/UP. Through the pin-level key, they expect the
         * reply OK\+PIOB:0 or OK\+PIOB:1.
         */
        public static String POWER_BUTTON_DOWN = "AT+PIOB0";
        public static String POWER_BUTTON_UP = "AT+PIOB1";
    }

    public abstract static class HZN {
        public static String BLE_KEEP_SETTING_AFTC_1 = "AT+AFTC3FF";
        public static String BLE_KEEP_SETTING_AFTC_0 = "AT+AFTC000";
        public static String BLE_KEEP_SETTING_BEFC_1 = "AT+BEFC3FF";
        public static String BLE_KEEP_SETTING_BEFC_0 = "AT+BEFC000";

        public static String PIOB_QUERY = "AT+PIOB?";
        public static String POWER_BUTTON_DOWN = "AT+PIOB0";
        public static String POWER_BUTTON_UP = "AT+PIOB1";

    }

    public abstract static class BlindInstructions
    {

        public static final String BND_UP_BUTTON_DOWN = "AT+PIO20";
        public static final String BND_UP_BUTTON_UP = "AT+PIO21";
        public static final String BND_DOWN_BUTTON_DOWN = "AT+PIO40";
        public static final String BND_DOWN_BUTTON_UP = "AT+PIO41";
        public static final String BND_LIGHT_BUTTON_DOWN = "AT+PIO50";
        public static final String BND_LIGHT_BUTTON_UP = "AT+PIO51";
        public static final String BND_STOP_BUTTON_DOWN = "AT+PIO30";
        public static final String BND_STOP_BUTTON_UP = "AT+PIO31";
        public static final String WIFI_RESET = "AT+RESET";
    }
    public abstract static class BlindMC
    {

        public static final String CHANNEL_TEST_PRE = "AT+ADC";
        public static final long CHANNEL_BUTTON_INTERVAL = 100;
        public static final long CHANNEL_TEST_INTERVAL = 20;
        /**
         * Matches the first channel test, CHANNEL01_TEST = "AT+ADC4?"; channels 1 to 6 map to ADC4
         * to ADC9.
         */
        public static final int CHANNEL_START_NUM = 4;
        public static final long CHANNEL_LIGHT_LAST_TIME = 3500;
        public static final float CHANNEL_VOLTAGE_THRESHOLD = 2;
        public static final String CHANNEL01_TEST = "AT+ADC4?";
        public static final String CHANNEL02_TEST = "AT+ADC5?";
        public static final String CHANNEL03_TEST = "AT+ADC6?";
        public static final String CHANNEL04_TEST = "AT+ADC7?";
        public static final String CHANNEL05_TEST = "AT+ADC8?";
        public static final String CHANNEL06_TEST = "AT+ADC9?";
        /**
         * In this family, each button's down command sets level 1 and its up command sets level 0.
         * That is the reverse of BlindInstructions for the same pins 2, 3 and 4.
         */
        public static final String BND_UP_BUTTON_DOWN = "AT+PIO21";
        public static final String BND_UP_BUTTON_UP = "AT+PIO20";
        public static final String BND_DOWN_BUTTON_DOWN = "AT+PIO41";
        public static final String BND_DOWN_BUTTON_UP = "AT+PIO40";
        public static final String BND_STOP_BUTTON_DOWN = "AT+PIO31";
        public static final String BND_STOP_BUTTON_UP = "AT+PIO30";
        public static final String CHANNEL_BUTTON_DOWN = "AT+PIO51";
        public static final String CHANNEL_BUTTON_UP = "AT+PIO50";

        public static final String INVERTED_UP_BUTTON_DOWN = "AT+PIOB1";
        public static final String INVERTED_UP_BUTTON_UP = "AT+PIOB0";
        public static final String INVERTED_DOWN_BUTTON_DOWN = "AT+PIO91";
        public static final String INVERTED_DOWN_BUTTON_UP = "AT+PIO90";
        public static final String INVERTED_STOP_BUTTON_DOWN = "AT+PIOA1";
        public static final String INVERTED_STOP_BUTTON_UP = "AT+PIOA0";
        public static final String INVERTED_CHANNEL_BUTTON_DOWN = "AT+PIO81";
        public static final String INVERTED_CHANNEL_BUTTON_UP = "AT+PIO80";

        /**
         * Unlike the other BlindMC buttons, channel reset goes down at level 0 and up at level 1.
         * Being pin 7, its replies are expected at the opposite level.
         */
        public static final String CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
        public static final String CHANNEL_RESET_BUTTON_UP = "AT+PIO71";
    }

    public abstract static class BlindMC_L
    {

        public static final String BND_UP_BUTTON_DOWN = "AT+PIO21";
        public static final String BND_UP_BUTTON_UP = "AT+PIO20";
        public static final String BND_DOWN_BUTTON_DOWN = "AT+PIO51";
        public static final String BND_DOWN_BUTTON_UP = "AT+PIO50";
        public static final String BND_LIGHT_BUTTON_DOWN = "AT+PIO60";
        public static final String BND_LIGHT_BUTTON_UP = "AT+PIO61";
        public static final String BND_STOP_BUTTON_DOWN = "AT+PIO41";
        public static final String BND_STOP_BUTTON_UP = "AT+PIO40";
        public static final String CHANNEL_BUTTON_DOWN = "AT+PIO31";
        public static final String CHANNEL_BUTTON_UP = "AT+PIO30";
        public static final String CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
        public static final String CHANNEL_RESET_BUTTON_UP = "AT+PIO71";
    }

    public abstract static class Blind_X_Instructions
    {

        public static final String BND_UP_BUTTON_DOWN = "AT+PIO21";
        public static final String BND_UP_BUTTON_UP = "AT+PIO20";
        public static final String BND_DOWN_BUTTON_DOWN = "AT+PIO50";
        public static final String BND_DOWN_BUTTON_UP = "AT+PIO51";
        public static final String BND_LIGHT_BUTTON_DOWN = "AT+PIO31";
        public static final String BND_LIGHT_BUTTON_UP = "AT+PIO30";
        public static final String BND_STOP_BUTTON_DOWN = "AT+PIO40";
        public static final String BND_STOP_BUTTON_UP = "AT+PIO41";

    }
}
