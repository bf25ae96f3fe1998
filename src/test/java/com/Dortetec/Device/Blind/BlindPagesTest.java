/*
 * Robolectric tests that drive the blind screens through their settings, calibration, music, cloud
 * and multi-channel pages, then check the views, the device database, the preferences and the
 * commands the remote logged. Before every test, setUp stores a zone and its Weather device. A
 * test saves a blind with add and opens its screen with open. When commands must reach the blind,
 * it uses connect instead, which installs a StandInRemote and waits until the screen has left its
 * waiting state. The waits alternate between running the main looper and sleeping in real time,
 * because some of the work is only checked by polling.
 */
package com.Dortetec.Device.Blind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Dortetec.Screens;
import com.Dortetec.Zone;
import com.PreferenceHelper;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.remote.StandInRemote;
import standin.server.StandInServer;

/** The blind screens' settings, calibration, music, cloud and channel pages. */
@RunWith(RobolectricTestRunner.class)
public class BlindPagesTest {
    /**
     * Shared by the static helpers below and reassigned in setUp, so every test works against the
     * current Robolectric application.
     */
    static Context app;
    /**
     * The zone that every saved device joins and every screen is opened with; a new one is
     * inserted before each test.
     */
    static Zone zone;
    /**
     * Id of the zone's Weather device, which the settings test polls until a JSON state has been
     * stored for it.
     */
    static int weatherId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The zone is stored before any device, so that the devices can take its id through
        // getZoneID.
        zone = new Zone("Home", "Detroit", 42.33, -83.05);
        ZoneDB zones = new ZoneDB(app);
        zones.open();
        zones.insertZone(zone);
        zones.close();
        // The zone's Weather device, as the zone creation screen adds it.
        Device weather = new Device("Weather", "Weather", "Weather", "Weather");
        weather.setZoneID(zone.getZoneID());
        weather.setDeviceAddress("Unknown");
        // The Weather device gets the address "Unknown" and is saved through the same save helper
        // as the blinds.
        weatherId = save(weather);
    }

    @After
    public void tearDown() {
        // Runs after every test, also after those that never called StandInServer.start.
        StandInServer.stop();
    }

    /** A device saved as the add-device screen saves it. */
    static Device add(String name, String address) {
        // The type and JSON type are derived from the name by Device's own helpers, so the name
        // each test picks decides what kind of device is saved.
        Device device = new Device("Becker", name, Device.decideTypeByName(name), Device.decideJsonTypeByName(name));
        device.setZoneID(zone.getZoneID());
        device.setDeviceAddress(address);
        device.setDescription(name);
        // The device is read back after saving, so the caller holds what the database holds rather
        // than the object built here.
        return stored(save(device));
    }

    /**
     * Each call opens and closes its own DeviceDB; the returned id is read from the device after
     * insertDevice has run.
     */
    static int save(Device device) {
        DeviceDB devices = new DeviceDB(app);
        devices.open();
        devices.insertDevice(device);
        devices.close();
        return device.getDeviceID();
    }

    /**
     * Reads a fresh copy on every call, so a wait that polls it sees values saved by the screen in
     * the meantime.
     */
    static Device stored(int id) {
        DeviceDB devices = new DeviceDB(app);
        devices.open();
        Device device = devices.getDevice(id);
        devices.close();
        return device;
    }

    /** The device's screen, opened with the extras a tap in the zone's device list gives it. */
    static BlindActivity open(Class<? extends BlindActivity> screen, Device device) {
        Intent intent = new Intent(app, screen).putExtra("Device", new Device(device)).putExtra("Zone", zone);
        BlindActivity activity = (BlindActivity) Screens.start(intent);
        // 300 ms of looper time lets the work posted while the screen starts run before the test
        // touches the screen.
        Screens.idle(300);
        return activity;
    }

    /** The remote in range and the screen connected to it (the waiting screen gone). */
    static BlindActivity connect(Class<? extends BlindActivity> screen, Device device, StandInRemote[] remote) throws InterruptedException {
        // Both Bluetooth permissions are granted before the screen starts, so the screen finds
        // them already held.
        shadowOf((android.app.Application) app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        // The remote is installed under the device's own name and address, so it answers for the
        // blind the screen was opened for; the one-slot array hands it back to the caller.
        remote[0] = StandInRemote.install((android.app.Application) app, device.getName(), device.getDeviceAddress(), -50);
        BlindActivity activity = open(screen, device);
        // Connected once the battery level read on connecting is saved.
        waitFor(() -> activity.waitingscreenLayout.getVisibility() == View.GONE && idle(activity)
                && stored(device.getDeviceID()).getBattery_level() == 90);
        return activity;
    }

    /** No command in flight: every spinner hidden. */
    static boolean idle(BlindActivity screen) {
        // connect and sent use this to tell that a command's round trip has finished: none of the
        // Up, Down or Stop progress bars is visible.
        return screen.pbUpButton.getVisibility() != View.VISIBLE && screen.pbDownButton.getVisibility() != View.VISIBLE
                && screen.pbStopButton.getVisibility() != View.VISIBLE;
    }

    /**
     * At most 300 rounds of 50 ms looper time and 100 ms of sleep, so it gives up after at least
     * 30 s of real time; the final assert turns a timeout into a test failure.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Bounded in real time too: a zone screen's scan from an earlier test can hold the BLE task queue up to 20 s.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Screens.idle(50);
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(BlindActivity screen, int id) {
        // The cast is to TextView, so the same helper also reads EditText fields.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The settings page renames the blind and its light (each empty name keeps its own) and sets the unit of both temperatures. */
    @Test
    public void settingsPageRenamesBlindAndLightAndSetsUnit() throws Exception {
        // This is the only test in this class that starts the server; the weather refresh it waits
        // for below depends on it.
        StandInServer.reset();
        StandInServer.start();
        Device blind = add("BND-A1234", "AA:BB:CC:DD:EE:01");
        StandInRemote[] remote = new StandInRemote[1];
        BlindActivity screen = connect(BlindActivity.class, blind, remote);
        // The first inside temperature is shown in Fahrenheit. The Weather device must also hold a
        // JSON state before the unit is changed.
        waitFor(() -> text(screen, R.id.insideTemp).equals("73"));
        waitFor(() -> stored(weatherId).getState().startsWith("{"));

        // The settings page is opened, both name fields are filled and Celsius is picked before
        // OK.
        screen.settingButtonOnClick(null);
        ((EditText) screen.findViewById(R.id.ed1)).setText("Patio");
        ((EditText) screen.findViewById(R.id.ed2)).setText("Lamp");
        screen.findViewById(R.id.rdb_celsius).performClick();
        screen.settingPageOkOnClick(null);
        // 73 °F is (73 − 32) × 5 / 9 ≈ 22.8, which shows as 23 once the unit is Celsius.
        waitFor(() -> text(screen, R.id.insideTemp).equals("23"));
        waitFor(() -> text(screen, R.id.outsideTemp).equals("22")); // shown from the answer to the refresh
        assertEquals("Patio", text(screen, R.id.blind_title));
        assertEquals("Patio", stored(blind.getDeviceID()).getDescription());
        assertEquals("Lamp", stored(blind.getDeviceID()).getChannel1_name());
        // The default of true passed here means the check fails unless the screen has actually
        // written false for the key.
        assertFalse(PreferenceHelper.read("Is_Fahrenheit_Mode", true));

        // An empty blind name keeps "Patio" as the title and description, while the light's name
        // still changes.
        screen.settingButtonOnClick(null);
        ((EditText) screen.findViewById(R.id.ed1)).setText("");
        ((EditText) screen.findViewById(R.id.ed2)).setText("Porch");
        screen.settingPageOkOnClick(null);
        assertEquals("Patio", text(screen, R.id.blind_title));
        assertEquals("Patio", stored(blind.getDeviceID()).getDescription());
        assertEquals("Porch", stored(blind.getDeviceID()).getChannel1_name());

        // The other way round: an empty light name keeps "Porch", while the blind's description
        // changes.
        screen.settingButtonOnClick(null);
        ((EditText) screen.findViewById(R.id.ed1)).setText("Deck");
        ((EditText) screen.findViewById(R.id.ed2)).setText("");
        screen.settingPageOkOnClick(null);
        assertEquals("Deck", stored(blind.getDeviceID()).getDescription());
        assertEquals("Porch", stored(blind.getDeviceID()).getChannel1_name());
    }

    /** The calibration steps store the travel time; the slider then drives Up, Down and Stop by it. */
    @Test
    public void calibrationStoresTravelTimeAndSliderDrivesAwning() throws Exception {
        Device awning = add("BND-S1234", "AA:BB:CC:DD:EE:01");
        StandInRemote[] remote = new StandInRemote[1];
        BlindActivity screen = connect(BlindActivity.class, awning, remote);
        screen.settingButtonOnClick(null);
        screen.calibrationButtonOnClick(null);
        assertEquals(View.VISIBLE, screen.calibrationPage.getVisibility());
        int[] steps = {R.string.step_2, R.string.step_3, R.string.step_4, R.string.step_5};
        // Each round shows the next tutorial text, then runs the blind and stops it: Down for i =
        // 0 and 2, Up for i = 1 and 3.
        for (int i = 0; i < 4; i++) {
            screen.onNextClick(null);
            assertEquals(app.getString(steps[i]), text(screen, R.id.tutorial_step));
            press(screen, i % 2 == 0 ? R.id.caliDownButton : R.id.caliUpButton, remote[0]);
            press(screen, R.id.caliStopButton, remote[0]);
        }
        // A fifth Next shows the congratulation view; one more closes the page and stores the
        // travel time.
        screen.onNextClick(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.congratulation).getVisibility());
        screen.onNextClick(null);
        // The travel time is read back as a string of milliseconds under a key that includes the
        // device address; it must be positive for the timing checks below.
        long travel = Long.parseLong(PreferenceHelper.read("Awning CALIBRATION_DATA", awning.getDeviceAddress(), ""));
        assertTrue(travel > 0);
        assertEquals(View.GONE, screen.calibrationPage.getVisibility());
        assertEquals(View.VISIBLE, screen.mSlider.getVisibility());

        // The command strings are taken from the screen's selected blind, so the expected lists
        // match whatever that blind sends.
        Blind commands = screen.selected_blind;
        int sent = remote[0].received().size();
        long t0 = SystemClock.uptimeMillis();
        // Releasing at half share sends Up at once, Down after the full travel time and Stop half
        // a travel time later; with travel = 4000 ms, that is Up at t0, Down at t0 + 4000 and Stop
        // at t0 + 6000.
        release(screen.mSlider, 0.5f);
        assertEquals(List.of(commands.UP_BUTTON_DOWN, commands.UP_BUTTON_UP), sent(screen, remote[0], sent));
        // Just short of each deadline the remote has nothing new. The 5 ms margin allows for the
        // clock that the BLE answers move.
        idleUntil(t0 + travel - 5);
        assertEquals(remote[0].received().toString(), sent + 2, remote[0].received().size());
        idleUntil(t0 + travel);
        assertEquals(List.of(commands.DOWN_BUTTON_DOWN, commands.DOWN_BUTTON_UP), sent(screen, remote[0], sent + 2));
        // travel * 3 / 2 is the full travel time plus the half share, the moment Stop is due.
        idleUntil(t0 + travel * 3 / 2 - 5);
        assertEquals(remote[0].received().toString(), sent + 4, remote[0].received().size());
        idleUntil(t0 + travel * 3 / 2 + 5);
        assertEquals(List.of(commands.STOP_BUTTON_DOWN, commands.STOP_BUTTON_UP), sent(screen, remote[0], sent + 4));

        // Moved again before its Down, the slider starts over: the first sequence's Down does not follow.
        sent = remote[0].received().size();
        release(screen.mSlider, 0.5f);
        t0 = SystemClock.uptimeMillis();
        // Waits for this sequence's Up to arrive before moving the clock.
        sent(screen, remote[0], sent);
        // Half a travel time in, before the Down due at t0 + travel, the slider is released again.
        idleUntil(t0 + travel / 2);
        release(screen.mSlider, 0.5f);
        // The second release sends its own Up right after the first one.
        assertEquals(List.of(commands.UP_BUTTON_DOWN, commands.UP_BUTTON_UP), sent(screen, remote[0], sent + 2));
        // Past the first release's Down deadline nothing has arrived; sent returns an empty list
        // once its wait rounds run out.
        idleUntil(t0 + travel + 5);
        assertEquals(List.of(), sent(screen, remote[0], sent + 4));

        // A later visit shows the slider; a blind with no calibration of its own asks for one.
        BlindActivity other = open(BlindActivity.class, add("BND-S5678", "AA:BB:CC:DD:EE:05"));
        // The second blind has a different address, so the calibration stored above is not found
        // for it.
        assertEquals(View.VISIBLE, other.mSlider.getVisibility());
        release(other.mSlider, 0.5f);
        assertEquals("Please Set Up the Calibration Before Use.", ShadowToast.getTextOfLatestToast());
    }

    /** Presses a calibration button: its press and release reach the remote. */
    static void press(BlindActivity screen, int button, StandInRemote remote) throws InterruptedException {
        // The count taken before the click makes sent wait for exactly this press and release.
        int before = remote.received().size();
        screen.findViewById(button).performClick();
        sent(screen, remote, before);
    }

    /** The press and release the remote got after its first {@code from} commands, waited for without moving the clock. */
    static List<String> sent(BlindActivity screen, StandInRemote remote, int from) throws InterruptedException {
        // Up to 200 rounds of a 20 ms real-time sleep, running only tasks already due, so the
        // uptime clock that the slider timing depends on does not advance.
        for (int i = 0; i < 200 && !(remote.received().size() >= from + 2 && idle(screen)); i++) {
            Screens.idle(0);
            Thread.sleep(20);
        }
        // Math.min keeps subList in range when fewer than two commands came in time, so a missing
        // command shows up as a shorter list instead of an exception.
        return remote.received().subList(from, Math.min(from + 2, remote.received().size()));
    }

    /** Runs the screen's clock up to the given uptime (the answers over BLE move it a little too). */
    static void idleUntil(long uptime) {
        // Math.max(0, …) keeps the duration from going negative when the clock has already passed
        // the target; only tasks already due then run.
        Screens.idle(Math.max(0, uptime - SystemClock.uptimeMillis()));
    }

    /** Drags the slider to a share of its travel and lets go. */
    static void release(View slider, float share) {
        // Positions run from height / 2 to width − height / 2, and x is that start plus the share
        // of the span; for a 600 × 100 slider and share 0.5, x = 50 + 0.5 × 500 = 300.
        float x = slider.getHeight() / 2f + share * (slider.getWidth() - slider.getHeight());
        // The press and the release use the same x with no move in between, so the slider is let
        // go where it was pressed.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Play/pause from the music state, volume bar and percentage, media keys. */
    @Test
    public void musicPageShowsStateSetsVolumeAndSendsKeys() {
        BlindActivity screen = open(BlindActivity.class, add("BND-S1234", "AA:BB:CC:DD:EE:01"));
        // The screen's AudioManager, whose shadow records the stream volume and the media keys
        // sent.
        AudioManager audio = screen.audiomanage;
        screen.audioButtonOnClick(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audioPage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.audio_pause).getVisibility());

        // Half the maximum volume is set through the bar. The label uses integer maths, so a
        // maximum of 15 gives 7, and 100 × 7 / 15 = 46 %.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((SeekBar) screen.findViewById(R.id.sound)).setProgress(max / 2);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100 * (max / 2) / max + " %", text(screen, R.id.mVolume));

        screen.findViewById(R.id.audio_play).performClick();
        // The shadow reports music as active only when told to, so the test sets it to match the
        // press; a second of looper time then lets the screen swap the buttons.
        shadowOf(audio).setIsMusicActive(true);
        Screens.idle(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.audio_play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_pause).getVisibility());
        screen.audioNextOnClick(null);
        screen.audioPreviousOnClick(null);
        screen.findViewById(R.id.audio_pause).performClick();
        shadowOf(audio).setIsMusicActive(false);
        Screens.idle(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_play).getVisibility());

        // Only key-down events are kept, so each button press is counted once and in order.
        List<Integer> pressed = new ArrayList<>();
        for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (key.getAction() == KeyEvent.ACTION_DOWN) pressed.add(key.getKeyCode());
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE), pressed);

        // A closed screen releases its media player.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the second screen is built, so every player that screen
        // creates is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup followed by destroy runs this copy of the screen through its whole lifecycle,
        // using the same intent.
        Robolectric.buildActivity(BlindActivity.class, screen.getIntent()).setup().destroy();
        assertFalse(players.isEmpty());
        // END is the state a MediaPlayer enters after release().
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** The cloud page shows the zone hub's id and the Bluetooth id; back closes it before leaving. */
    @Test
    public void cloudPageShowsHubAndBluetoothIdsAndBackClosesIt() {
        // The hub is saved in the same zone, which gives the cloud page a hub id.
        add("HUB-G123456", "AA:BB:CC:DD:EE:02");
        BlindActivity screen = open(BlindActivity.class, add("BND-S1234", "AA:BB:CC:DD:EE:01"));
        screen.showCloudPage(null);
        assertEquals(View.VISIBLE, screen.cloudPage.getVisibility());
        // The preference keeps a "G_" prefix, while the page shows only the digits.
        assertEquals("G_123456", PreferenceHelper.read("hub id alexa", ""));
        assertEquals("123456", text(screen, R.id.hubIdText));
        // The Bluetooth id is the device address with its colons removed.
        assertEquals("AABBCCDDEE01", text(screen, R.id.btIdTextView));

        // The first back press closes only the page; the second one finishes the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.cloudPage.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The five names come from the device, OK saves the changed ones, labels show for channels on. */
    @Test
    public void multiChannelNamesSavedAndLabelsShownForChannelsOn() throws Exception {
        Device blind = add("BND-M1234", "AA:BB:CC:DD:EE:03");
        DeviceDB devices = new DeviceDB(app);
        devices.open();
        // Names the second channel (index 1) before the screen opens; after this, only that
        // channel's label is visible.
        devices.updateDeviceChannelName(blind.getDeviceID(), 1, "Kitchen", "switchBtnChannel2");
        devices.close();
        StandInRemote[] remote = new StandInRemote[1];
        // The device is read back so that the screen gets the renamed channel.
        BlindActivity screen = connect(BlindMultiChannelActivity.class, stored(blind.getDeviceID()), remote);
        int[] fields = {R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4, R.id.ed5};
        int[] labels = {R.id.textChannel1, R.id.textChannel2, R.id.textChannel3, R.id.textChannel4, R.id.textChannel5};
        for (int i = 0; i < 5; i++) {
            // Channels without a stored name show "Channel n".
            assertEquals(i == 1 ? "Kitchen" : "Channel " + (i + 1), text(screen, fields[i]));
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, screen.findViewById(labels[i]).getVisibility());
        }
        assertEquals("Kitchen", text(screen, R.id.textChannel2));

        // An empty first field is saved as "Channel 1", the untouched "Kitchen" stays, and the
        // typed "Porch" is saved for channel 3.
        screen.settingButtonOnClick(null);
        ((EditText) screen.findViewById(R.id.ed1)).setText("");
        ((EditText) screen.findViewById(R.id.ed3)).setText("Porch");
        screen.settingPageOkOnClick(null);
        Device saved = stored(blind.getDeviceID());
        assertEquals("Channel 1", saved.getChannel1_name());
        assertEquals("Kitchen", saved.getChannel2_name());
        assertEquals("Porch", saved.getChannel3_name());
    }

    /** The channel settings screen shows the stored names and switches and saves a flipped switch. */
    @Test
    public void channelSettingsShowStoredChannelsAndSaveFlippedSwitch() {
        Device blind = add("BND-M1234", "AA:BB:CC:DD:EE:03");
        BlindActivity screen = open(BlindMultiChannelActivity.class, blind);
        screen.settingButtonOnClick(null);
        ((BlindMultiChannelActivity) screen).channelSettingsOnClick(null);
        // The settings screen is built from the intent the multi-channel screen sent.
        android.app.Activity settings = Screens.next(screen);
        assertEquals(BlindSettingsActivity.class, settings.getClass());
        assertEquals("Channel 2", ((EditText) settings.findViewById(R.id.inputChannel2)).getText().toString());
        assertFalse(((Switch) settings.findViewById(R.id.switchBtnChannel2)).isChecked());

        ((EditText) settings.findViewById(R.id.inputChannel2)).setText("Kitchen");
        // Each switch click is saved at once, together with the name typed before it: channel 2
        // turns on, and channel 4 turns on and back off.
        settings.findViewById(R.id.switchBtnChannel2).performClick();
        settings.findViewById(R.id.switchBtnChannel4).performClick();
        settings.findViewById(R.id.switchBtnChannel4).performClick();
        Device saved = stored(blind.getDeviceID());
        assertEquals("Kitchen", saved.getChannel2_name());
        assertEquals(1, saved.getIsChannel2());
        assertEquals(0, saved.getIsChannel4());

        ((BlindMultiChannelActivity) screen).channelSettingsOnClick(null);
        // Opening the settings again shows the saved name and switch states.
        settings = Screens.next(screen);
        assertEquals("Kitchen", ((EditText) settings.findViewById(R.id.inputChannel2)).getText().toString());
        assertTrue(((Switch) settings.findViewById(R.id.switchBtnChannel2)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.switchBtnChannel4)).isChecked());
    }
}
