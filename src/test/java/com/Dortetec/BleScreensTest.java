/*
 * Robolectric tests driving the app's screens end to end against remotes installed on the
 * application, each with a name, address and RSSI. The helpers follow a user's path: zone() fills
 * in the zone form, add() saves a device and returns the zone screen, and open() waits for the
 * presence scan and then taps into the device screen. press() clicks a Bluetooth button and waits
 * until the spinners clear and the remote has logged the expected number of new commands, so
 * assertions read remote.received() only after the sends finish. backgroundDone runs before and
 * after each test so no queued AsyncTask carries over.
 */
package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.Dortetec.Device.Blind.BlindActivity;
import com.Dortetec.Device.Blind.BlindMultiChannelActivity;
import com.Dortetec.Device.Device;
import com.Dortetec.Kotlin.TapNGoActivity;
import com.obvatix.Dansons;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.remote.StandInRemote;

/** The screens that talk to the remotes over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BleScreensTest {
    /**
     * Three Bluetooth addresses, so each remote in a test has its own and grid rows can be told
     * apart.
     */
    private static final String A1 = "00:11:22:33:44:01", A2 = "00:11:22:33:44:02", A3 = "00:11:22:33:44:03";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() throws InterruptedException {
        // Granted before each test so scan and connect calls are not refused for missing
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Also waits out tasks queued by an earlier test.
        backgroundDone();
    }

    /**
     * AsyncTasks run one at a time, and a zone screen's presence scan runs on for up to 20 s after the screen
     * is left: waits until none is running, so none holds up the BLE commands of the next test.
     */
    @After
    public void backgroundDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so this countDown runs only after every task queued
        // before it; the latch reaching 0 shows that queue has drained.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Up to 30 s, longer than the 20 s a scan may keep running.
        waitFor(() -> done.getCount() == 0, 30000);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Idles the main looper while background work (scans, BLE tasks) runs, until the condition holds. */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before the first idle, so one already true returns at once.
        // Otherwise each round idles the looper 20 ms and sleeps 20 ms of real time, failing with
        // "timed out" once millis have passed.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screens.idle(20);
        }
    }

    private Zone zone() {
        Activity creation = Screens.start(new Intent(app, ZoneCreationActivity.class));
        type(creation, R.id.zoneCreationName, "Home");
        type(creation, R.id.zoneCreationLocation, "Lake house");
        type(creation, R.id.zoneCreationLatitude, "42.3");
        type(creation, R.id.zoneCreationLongitude, "-83.1");
        creation.findViewById(R.id.zoneCreationSave).performClick();
        shadowOf(creation).getNextStartedActivity(); // the zones screen, not needed here
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
        // getAllZones orders by zone_id, so this is the first zone stored; the tests rely on it
        // being the one just created.
        Zone zone = zoneDB.getAllZones().get(0);
        zoneDB.close();
        return zone;
    }

    /** Adds a device by hand; returns the zone screen then shown. */
    private Activity add(Zone zone, String name, String address) {
        Activity form = Screens.start(new Intent(app, AddDeviceActivity.class).putExtra("Zone", zone));
        type(form, R.id.addDeviceName, name);
        type(form, R.id.addDeviceAddress, address);
        form.findViewById(R.id.addDeviceSave).performClick();
        return Screens.next(form);
    }

    /** The device screen of the zone's one device, tapped once the presence scan has found it and connected. */
    private Activity open(String name, String address, StandInRemote remote) throws InterruptedException {
        AdapterView<?> grid = add(zone(), name, address).findViewById(R.id.lists);
        // A row reading "RSSI: -" means a scan reported a negative RSSI for the device; an unheard
        // device shows "RSSI: N.A.", as the first test checks.
        waitFor(() -> grid.getChildCount() > 0 && text(grid.getChildAt(0), R.id.rssi_test).startsWith("RSSI: -"), 10000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screens.idle(600);
        Activity screen = Screens.next((Activity) grid.getContext());
        // Screens other than the hub's Wi-Fi screen send status reads on opening, so at least two
        // commands must arrive; the hub screen needs none.
        waitFor(() -> remote.received().size() >= (screen instanceof Dansons ? 0 : 2) && !processing(screen), 10000);
        settle(); // the status reads (temperature, battery) end half a second after their replies
        return screen;
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        // end is fixed before waiting, so this idles about 1.5 s in every case; the 5 s limit is
        // only a bound.
        waitFor(() -> System.currentTimeMillis() > end, 5000);
    }

    /** What the Bluetooth buttons wait for: the spinners cleared (DeviceBaseBleActivity.mIsProcessing). */
    private static boolean processing(Activity screen) {
        // On the hub screen a disabled send button marks a command in progress; the other screens
        // show a progress bar per button.
        if (screen instanceof Dansons) return !screen.findViewById(R.id.dansonsSend).isEnabled();
        return shown(screen, R.id.pbUpButton) || shown(screen, R.id.pbDownButton) || shown(screen, R.id.pbStopButton)
                || shown(screen, R.id.pbLightButton);
    }

    private static void press(Activity screen, View button, StandInRemote remote, int commands) throws InterruptedException {
        int before = remote.received().size();
        button.performClick();
        // Checked straight after the click, so a button that never starts processing fails here
        // rather than timing out later.
        assertTrue(processing(screen));
        // With commands 0, as for a silent remote, the wait ends on the spinners alone.
        waitFor(() -> !processing(screen) && remote.received().size() >= before + commands, 20000);
    }

    private static List<String> last(StandInRemote remote, int n) {
        List<String> received = remote.received();
        // The last n commands received, oldest first; an n larger than the list throws
        // IndexOutOfBoundsException.
        return received.subList(received.size() - n, received.size());
    }

    @Test
    public void presenceScanMarksRemotesInRangeAndOthersForWifi() throws Exception {
        // Only A1 is installed, so A2 starts out unheard.
        StandInRemote.install(app, "BND-S1234", A1, -55);
        Zone zone = zone();
        add(zone, "BND-S1234", A1);
        AdapterView<?> grid = add(zone, "BND-S5678", A2).findViewById(R.id.lists);
        // Row 0 is A1's and row 1 is A2's, in the order they were added.
        waitFor(() -> grid.getChildCount() == 2 && text(grid.getChildAt(1), R.id.rssi_test).equals("RSSI: N.A."), 30000);
        assertEquals("RSSI: -55", text(grid.getChildAt(0), R.id.rssi_test));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.device_item_wrapper).getVisibility());

        // the next scan, 23 s on, hears both remotes: each row shows its own remote's RSSI
        StandInRemote.install(app, "BND-S5678", A2, -80);
        // Idles 23 s of looper time so the next periodic scan runs with A2 now present.
        Screens.idle(23000);
        waitFor(() -> text(grid.getChildAt(1), R.id.rssi_test).equals("RSSI: -80"), 10000);
        assertEquals("RSSI: -55", text(grid.getChildAt(0), R.id.rssi_test));
    }

    @Test
    public void scanOpensTheAddScreenForANewNearRemoteOnly() throws Exception {
        // A1 at -40 is added to the zone below, A2 is new but at -75, and A3 is new at -55; only
        // A3 is expected to open the add screen.
        StandInRemote.install(app, "BND-S1234", A1, -40);
        StandInRemote.install(app, "BND-S7777", A2, -75);
        StandInRemote.install(app, "BND-S4321", A3, -55);
        Activity zoneScreen = add(zone(), "BND-S1234", A1);
        zoneScreen.findViewById(R.id.addNewDevice).performClick();
        // Built from the started intent so the test holds the controller and can drive the
        // lifecycle later.
        ActivityController<TapNGoActivity> shown = Robolectric.buildActivity(TapNGoActivity.class,
                shadowOf(zoneScreen).getNextStartedActivity()).setup();
        Activity tapNGo = shown.get();
        waitFor(() -> shadowOf(tapNGo).peekNextStartedActivity() != null, 5000);
        Activity form = Screens.next(tapNGo);
        assertEquals(BleTapAddDevice.class, form.getClass());
        assertEquals("BND-S4321", text(form, R.id.addDeviceName));
        assertEquals(A3, text(form, R.id.addDeviceAddress));

        // back from the add screen: the overlay is gone and the scan finds the remote again
        shown.pause().stop().restart().resume();
        // After the restart the discovering overlay is hidden again.
        assertFalse(shown(tapNGo, R.id.discovering));
        waitFor(() -> shadowOf(tapNGo).peekNextStartedActivity() != null, 5000);
        // The new scan starts a second add screen for A3, since nothing has been saved yet.
        assertEquals(BleTapAddDevice.class.getName(), shadowOf(tapNGo).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.addDeviceSave).performClick();
        AdapterView<?> grid = Screens.next(form).findViewById(R.id.lists);
        Screens.idle(100);
        // Saving the first form adds A3, so the zone now lists two devices, with A3 second.
        assertEquals(2, grid.getChildCount());
        assertEquals("BND-S4321", text(grid.getChildAt(1), R.id.type));
    }

    @Test
    public void singleChannelButtonsSendPressAndReleaseAndASilentRemoteWarns() throws Exception {
        StandInRemote remote = StandInRemote.install(app, "BND-X1234", A1, -50);
        Activity blind = open("BND-X1234", A1, remote);
        assertEquals(BlindActivity.class, blind.getClass());
        // Up sends PIO21 then PIO20, down PIO50 then PIO51, and stop PIO40 then PIO41, as the list
        // checked below shows.
        press(blind, blind.findViewById(R.id.bBlindUpButton), remote, 2);
        press(blind, blind.findViewById(R.id.bBlindDownButton), remote, 2);
        press(blind, blind.findViewById(R.id.bBlindStopButton), remote, 2);
        View light = blind.findViewById(R.id.lightButton);
        // The light sends on touch-down and on touch-up separately. Down gives AT+PIO31 as command
        // 9 (2 from opening plus 6 from the three buttons), and up gives AT+PIO30 as command 10.
        light.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(processing(blind));
        waitFor(() -> !processing(blind) && remote.received().size() == 9, 10000);
        light.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(processing(blind));
        waitFor(() -> !processing(blind) && remote.received().size() == 10, 10000);
        assertEquals(Arrays.asList("AT+PIO21", "AT+PIO20", "AT+PIO50", "AT+PIO51", "AT+PIO40", "AT+PIO41",
                "AT+PIO31", "AT+PIO30"), last(remote, 8));

        // With the remote silent, press expects no new commands and the screen shows the failure
        // toast.
        remote.answering(false);
        press(blind, blind.findViewById(R.id.bBlindUpButton), remote, 0);
        assertEquals("Bluetooth command failed. Please move closer to the remote and try again.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void temperatureAndLowBatteryShownAndLevelSaved() throws Exception {
        // Reports battery 55 and 22.5 degrees, which the screen shows in Fahrenheit: 22.5 × 9 / 5
        // + 32 = 72.5, shown as 73.
        StandInRemote remote = StandInRemote.install(app, "BND-S1234", A1, -50).battery(55).temperature("22.5");
        BlindActivity blind = (BlindActivity) open("BND-S1234", A1, remote);
        // The low battery dialog is expected for level 55.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertEquals("73", text(blind, R.id.insideTemp));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LOW BATTERY WARNING", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        // A fresh DeviceDB on the same file reads back the level the screen saved.
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        Device stored = deviceDB.getDevice(blind.selected_dev.getDeviceID());
        deviceDB.close();
        assertEquals(55, stored.getBattery_level());
        Screens.idle(2000);
        blind.findViewById(R.id.batteryButton).performClick();
        assertTrue(shown(blind, R.id.batteryInfoPageLayout));
        assertEquals("Battery health is critical.\n A CR2450 coin cell battery is required.", text(blind, R.id.batteryMessage));

        // After switching to Celsius and confirming the settings, 22.5 is shown as 23.
        blind.findViewById(R.id.rdb_celsius).performClick();
        blind.settingPageOkOnClick(null);
        waitFor(() -> text(blind, R.id.insideTemp).equals("23"), 5000);
    }

    @Test
    public void channelDotsSelectChannelsBeforeEachButton() throws Exception {
        StandInRemote remote = StandInRemote.install(app, "BND-L1234", A1, -50);
        Activity blind = open("BND-L1234", A1, remote);
        assertEquals(BlindMultiChannelActivity.class, blind.getClass());
        // reset is the pair sent first whenever a channel is selected; channel is one step pulse.
        List<String> reset = Arrays.asList("AT+PIO70", "AT+PIO71"), channel = Arrays.asList("AT+PIO31", "AT+PIO30");
        blind.findViewById(R.id.imgChannel2).performClick();
        // Channel 2 gives reset, one channel pulse, then up: six commands in all.
        press(blind, blind.findViewById(R.id.bBlindUpButton), remote, 6);
        assertEquals(concat(reset, channel, Arrays.asList("AT+PIO21", "AT+PIO20")), last(remote, 6));
        blind.findViewById(R.id.imgChannel6).performClick();
        // Channel 6 gives reset, five channel pulses, then down: 2 + 5 × 2 + 2 = 14, so channel n
        // takes n - 1 pulses.
        press(blind, blind.findViewById(R.id.bBlindDownButton), remote, 14);
        assertEquals(concat(reset, channel, channel, channel, channel, channel, Arrays.asList("AT+PIO51", "AT+PIO50")),
                last(remote, 14));
        blind.findViewById(R.id.imgChannel1).performClick();
        // Channel 1 gives reset and stop only, with no pulse: four commands.
        press(blind, blind.findViewById(R.id.bBlindStopButton), remote, 4);
        assertEquals(concat(reset, Arrays.asList("AT+PIO41", "AT+PIO40")), last(remote, 4));
        // The light sends its pair, PIO60 then PIO61, with no reset or channel pulses before it.
        press(blind, blind.findViewById(R.id.lightButton), remote, 2);
        assertEquals(Arrays.asList("AT+PIO60", "AT+PIO61"), last(remote, 2));
        int sent = remote.received().size(); // the light presses are not sent again with the next button
        press(blind, blind.findViewById(R.id.bBlindUpButton), remote, 2);
        // With channel 1 still selected, the up press after the light sends only its own pair and
        // no reset.
        assertEquals(Arrays.asList("AT+PIO21", "AT+PIO20"), remote.received().subList(sent, remote.received().size()));
    }

    @SafeVarargs
    private static List<String> concat(List<String>... parts) {
        // Joins the lists in order to build an expected command sequence.
        List<String> all = new java.util.ArrayList<>();
        for (List<String> part : parts) all.addAll(part);
        return all;
    }

    @Test
    public void hubWifiScreenSendsCredentialsAndShowsWhetherTheHubAnswered() throws Exception {
        StandInRemote hub = StandInRemote.install(app, "HUB-A1234", A1, -50);
        Activity screen = open("HUB-A1234", A1, hub);
        assertEquals(Dansons.class, screen.getClass());
        type(screen, R.id.dansonsSsid, "Lake house Wi-Fi");
        type(screen, R.id.dansonsPassword, "s3cret pass");
        // The credentials go out as one command.
        press(screen, screen.findViewById(R.id.dansonsSend), hub, 1);
        assertEquals(app.getString(R.string.dansons_status_ok), text(screen, R.id.dansonsStatus));
        assertEquals("Lake house Wi-Fi", hub.ssid());
        assertEquals("s3cret pass", hub.password());
        // The received pieces, joined, form one JSON object whose method field names the
        // credential call.
        JSONObject sent = new JSONObject(String.join("", hub.received()));
        assertEquals("SetWiFiCredentials", sent.getString("method"));

        hub.answering(false);
        // With the hub silent, a command is still logged as sent, but the status shows the failure
        // text.
        press(screen, screen.findViewById(R.id.dansonsSend), hub, 1);
        assertEquals(app.getString(R.string.dansons_status_failed), text(screen, R.id.dansonsStatus));
    }
}
