/*
 * Exercises the BLE command layer without hardware. It covers reply patterns and value parsing in
 * BleInstructions, the BleInstrDoer send-and-wait loop, splitting a long JSON command into
 * packets, the pin commands each remote name maps to, and the press sequences that select a
 * channel on a multi-channel blind. Each doer is an anonymous subclass that overrides the method
 * writing to the radio. That override records what would be sent and, where a test needs it, feeds
 * replies into a Replies list. Background threads add replies while the doer reads them, which is
 * why that list is synchronized.
 */
package com.torvoto.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Dortetec.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.Dortetec.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.Dortetec.Device.Blind.Blind;
import com.Dortetec.Device.Blind.BlindMultiChannel;
import com.Dortetec.Device.Device;
import com.Dortetec.Screens;
import com.obvatix.BleCommandMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the BLE screens rest on: reply patterns, the doer's waits, packets, pin sets and channel sequences. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {

    /** The replies a BLE screen keeps for its BleInstrDoer, as BaseBleServiceActivity keeps them. */
    private static class Replies implements BleAsyncTaskCompleteListener {
        /**
         * Test threads write this list while the doer's loop reads it. For that reason it is
         * synchronized, and getBleResponse copies it while holding the list's lock, so a reader
         * never iterates during an add.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        @Override public void resetBleResponse() { received.clear(); }
        @Override public ArrayList<String> getBleResponse() { synchronized (received) { return new ArrayList<>(received); } }
        /**
         * The Wi-Fi reply is every BLE reply joined with no separator.
         */
        @Override public String getWiFiResponse() { return String.join("", getBleResponse()); }
        @Override public void onBattTaskComplete(int level) { }
        @Override public void onInsideTempTaskComplete(int temperature) { }
        @Override public void onActionCommandsTaskComplete(boolean result, String task, ArrayList<String> response) { }
        @Override public void onActionCommandsTaskComplete(boolean result, String task) { }
        @Override public void onConnectFailed() { }
        @Override public Device getDevice() { return null; }
    }

    /**
     * Returns the regular expression a reply must match for the command, or null when the command
     * has none.
     */
    private static String pattern(String command) {
        return BleInstructions.getReplPatrnFromCommd(command);
    }

    @Test
    public void replyPatternsFollowTheCommandAndInvertPin7() {
        // For AT+PIO commands the expected reply echoes the pin and level, so AT+PIO21 expects
        // OK+PIO2:1. Pin 7 is the exception: its reply shows the opposite level.
        assertTrue("OK+PIO2:1".matches(pattern("AT+PIO21")));
        assertFalse("OK+PIO2:0".matches(pattern("AT+PIO21")));
        assertTrue("OK+PIOB:0".matches(pattern("AT+PIOB0")));
        assertTrue("OK+PIO7:0".matches(pattern("AT+PIO71")));
        assertTrue("OK+PIO7:1".matches(pattern("AT+PIO70")));
        assertFalse("OK+PIO7:1".matches(pattern("AT+PIO71")));
        // Query commands expect OK+Get: followed by a number. Battery is parsed as an int (85) and
        // temperature as a float (22.5).
        assertTrue("OK+Get:85".matches(pattern("AT+BATT?")));
        assertEquals(85, BleInstructions.extractBatteryValue("OK+Get:85"));
        assertTrue("OK+Get:22.5".matches(pattern("AT+TEMP?")));
        assertEquals(22.5f, BleInstructions.extractInsideTempValue("OK+Get:22.5"), 0);
        // A credentials command wrapped in WFC markers expects OK+GotIt, while AT+RESET has no
        // pattern at all.
        assertTrue("OK+GotIt".matches(pattern("WFC->>Home<<->>secret<<-WFC")));
        assertNull(pattern("AT+RESET"));
    }

    @Test
    public void doerWaitsForTheMatchingReplyAndRefusesACommandWithoutOne() throws Exception {
        Replies replies = new Replies();
        List<String> sent = new ArrayList<>();
        // Null collaborators are enough here because instructionApply, the only path to the radio
        // in this test, is replaced by a recorder.
        BleInstrDoer doer = new BleInstrDoer(null, null, null, null, replies) {
            @Override public void instructionApply(String command, boolean needResponseFlag) { sent.add(command); }
        };
        // The first reply is for another pin, so the doer must skip it and keep waiting for the
        // second. The two 300 ms sleeps are why at least 600 ms pass before the result returns.
        new Thread(() -> {
            try {
                Thread.sleep(300);
                replies.received.add("OK+PIO3:1");
                Thread.sleep(300);
                replies.received.add("OK+PIO2:1");
            } catch (InterruptedException ignored) { }
        }).start();
        long start = System.currentTimeMillis();
        assertEquals("OK+PIO2:1", doer.instructionSendWaitCheck("AT+PIO21", pattern("AT+PIO21")));
        assertTrue(System.currentTimeMillis() - start >= 600);
        // With a null pattern the recorded list still ends with AT+RESET. The command is therefore
        // handed to instructionApply before BleCommandNotLegalException is thrown.
        try {
            doer.instructionSendWaitCheck("AT+RESET", pattern("AT+RESET"));
            fail("a command without a reply pattern was sent");
        } catch (BleCommandNotLegalException expected) {
            assertEquals(Arrays.asList("AT+PIO21", "AT+RESET"), sent);
        }
    }

    @Test
    public void jsonGoesInPacketsEachAwaitingGotItElseTheTaskFails() throws Exception {
        Replies replies = new Replies();
        List<String> packets = new ArrayList<>();
        boolean[] hubAnswers = {true};
        // While hubAnswers[0] is true, each packet written is answered at once with OK+GotIt,
        // acting as the hub's acknowledgement.
        BleInstrDoer doer = new BleInstrDoer(null, null, null, null, replies) {
            @Override public void instructionByteApply(byte[] bytes, boolean needResponseFlag) {
                packets.add(new String(bytes, StandardCharsets.UTF_8));
                if (hubAnswers[0]) replies.received.add("OK+GotIt");
            }
        };
        List<List<String>> results = new ArrayList<>();
        // Keeps the messages each finished task reports; a failed task reports null.
        BleTaskStepCompleteListener done = (task, step, messages) -> results.add(messages);
        String command = null;
        // 103 bytes, then 97: 19-byte packets would leave a last one of 21
        for (String ssid : Arrays.asList("Lake house Wi-Fi", "Lake house")) {
            command = new BleCommandMaker().setWiFiCredentials(ssid, "s3cret pass");
            packets.clear();
            doer.sendIndividualBleCommands(new BleCommand(command, 1), done, "WiFi", 0);
            waitFor(results, results.size() + 1);
            assertEquals(Collections.singletonList("OK+GotIt"), results.get(results.size() - 1));
            assertEquals(command, String.join("", packets));
            // Packets hold at most 20 characters, and their count rounds up. A 103-character
            // command gives (103+19)/20 = 6 packets, five of 20 and one of 3. A 97-character
            // command gives 5, the last of 17. Joining the packets must give back the command
            // exactly.
            assertEquals((command.length() + 19) / 20, packets.size());
            for (String packet : packets) assertTrue(packet.length() <= 20);
        }

        // With no acknowledgement, the doer stops after the first packet and the task reports
        // null, which becomes the third result overall.
        hubAnswers[0] = false;
        packets.clear();
        doer.sendIndividualBleCommands(new BleCommand(command, 1), done, "WiFi", 0);
        waitFor(results, 3);
        assertNull(results.get(2));
        assertEquals(1, packets.size());
    }

    /**
     * Polls up to 250 times, each round calling Screens.idle and sleeping 20 ms, so the wait lasts
     * about five seconds at most. The final assert fails if the list falls short of the size or
     * overshoots it.
     */
    private static void waitFor(List<?> results, int size) throws InterruptedException {
        for (int i = 0; i < 250 && results.size() < size; i++) {
            Screens.idle(20);
            Thread.sleep(20);
        }
        assertEquals(size, results.size());
    }

    /**
     * Builds the expected AT+PIO commands, keeping null for a button the remote lacks.
     */
    private static List<String> buttons(String... pins) {
        List<String> commands = new ArrayList<>();
        for (String pin : pins) {
            commands.add(pin == null ? null : "AT+PIO" + pin);
        }
        return commands;
    }

    /**
     * Types the device both ways from its name, so Blind and BlindMultiChannel get the type and
     * JSON type that name implies.
     */
    private static Device named(String name) {
        return new Device("Becker", name, Device.decideTypeByName(name), Device.decideJsonTypeByName(name));
    }

    @Test
    public void pinSetsFollowTheRemoteName() {
        // up press, release; down press, release; stop press, release; light press, release
        Object[][] blinds = {
                {"BND-S1234", buttons("20", "21", "40", "41", "30", "31", "50", "51")},
                {"BND-X1234", buttons("21", "20", "50", "51", "40", "41", "31", "30")},
                {"BEC-T1234", buttons("B1", "B0", "91", "90", "A1", "A0", null, null)},
                {"BEC-A1234", buttons("21", "20", "41", "40", "31", "30", null, null)}};
        // The level order differs by name prefix: BND-S presses up as 20 then releases as 21,
        // while BND-X does the reverse. The two BEC remotes have no light button.
        for (Object[] blind : blinds) {
            Blind b = new Blind(1, named((String) blind[0]));
            assertEquals((String) blind[0], blind[1], Arrays.asList(b.UP_BUTTON_DOWN, b.UP_BUTTON_UP, b.DOWN_BUTTON_DOWN,
                    b.DOWN_BUTTON_UP, b.STOP_BUTTON_DOWN, b.STOP_BUTTON_UP, b.LIGHT_BUTTON_DOWN, b.LIGHT_BUTTON_UP));
        }
        // ... then channel press, release; channel reset press, release
        Object[][] multiChannel = {
                {"BND-L12", buttons("21", "20", "51", "50", "41", "40", "60", "61", "31", "30", "70", "71")},
                {"BND-M12", buttons("21", "20", "41", "40", "31", "30", null, null, "51", "50", "70", "71")}};
        // BND-M12 has no light button, so those two fields are null, and its channel button shares
        // pin 5 with what BND-L12 uses for down.
        for (Object[] blind : multiChannel) {
            BlindMultiChannel b = new BlindMultiChannel(1, named((String) blind[0]));
            assertEquals((String) blind[0], blind[1], Arrays.asList(b.UP_BUTTON_DOWN, b.UP_BUTTON_UP, b.DOWN_BUTTON_DOWN,
                    b.DOWN_BUTTON_UP, b.STOP_BUTTON_DOWN, b.STOP_BUTTON_UP, b.LIGHT_BUTTON_DOWN, b.LIGHT_BUTTON_UP,
                    b.CHANNEL_BUTTON_DOWN, b.CHANNEL_BUTTON_UP, b.CHANNEL_RESET_BUTTON_DOWN, b.CHANNEL_RESET_BUTTON_UP));
        }
    }

    @Test
    public void channelSelectionResetsThenPressesTheChannelButton() {
        List<String> sent = new ArrayList<>();
        // bleCommandListApplyStep is replaced so each call overwrites sent with its command
        // strings, leaving only the last sequence built to be checked.
        BleInstrDoer doer = new BleInstrDoer(null, null, null, null, new Replies()) {
            @Override public void bleCommandListApplyStep(ArrayList<BleCommand> commands, BleTaskStepCompleteListener listener,
                                                          String task, int step) {
                sent.clear();
                for (BleCommand command : commands) sent.add(command.getCommand());
            }
        };
        BlindMultiChannel blind = new BlindMultiChannel(1, named("BND-M12"));
        String reset = "AT+PIO70 AT+PIO71 ", channel = "AT+PIO51 AT+PIO50 ", up = "AT+PIO21 AT+PIO20 ";
        // The button press after a channel choice sends the whole sequence. It starts with the
        // reset press and release, then one channel press per step past channel 1, then the
        // button. Channel 1 needs no channel presses, channel 5 needs four, and ALL needs five.
        Object[][] selections = {
                {"CHANNELBTN1", "STOP", reset + "AT+PIO31 AT+PIO30 "},
                {"CHANNELBTN5", "DOWN", reset + channel + channel + channel + channel + "AT+PIO41 AT+PIO40 "},
                {"CHANNELBTNALL", "UP", reset + channel + channel + channel + channel + channel + up}};
        for (Object[] selection : selections) {
            blind.deviceViewAsyncTask(RuntimeEnvironment.getApplication(), doer, new Replies(), (String) selection[0]);
            blind.deviceViewAsyncTask(RuntimeEnvironment.getApplication(), doer, new Replies(), (String) selection[1]);
            assertEquals((String) selection[0], selection[2], String.join(" ", sent) + " ");
        }
        // a custom set of channels: each after the first follows an up press, counted on from the one before
        BlindMultiChannel.channel_arr.addAll(Arrays.asList("CHANNELBTN4", "CHANNELBTN2"));
        // channel_arr is static, so the finally block clears it even if the call throws, keeping
        // these channels out of later tests.
        try {
            blind.deviceViewAsyncTask(RuntimeEnvironment.getApplication(), doer, new Replies(), "UP");
        } finally {
            BlindMultiChannel.channel_arr.clear();
        }
        // The reset appears only at the start. The second channel is reached by further channel
        // presses after the first up, with no new reset.
        assertEquals(reset + channel + channel + up + channel + channel + channel + up, String.join(" ", sent) + " ");
    }
}
