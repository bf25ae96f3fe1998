package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Dortetec.Device.Blind.BlindActivity;
import com.Dortetec.Device.Blind.BlindMultiChannelActivity;
import com.Dortetec.Device.Device;
import com.Dortetec.Device.LogFire;
import com.Network.BluetoothLeService;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.core.Amplify;
import com.torvoto.commands.CloudCommands;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.LogFireDB;
import com.torvoto.db.ZoneDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/** The screens that talk to the named servers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {
    static final double[] DETROIT = {42.33, -83.05}, LONDON = {51.51, -0.13};
    static final String BLIND_ADDRESS = "AA:BB:CC:DD:EE:01";
    static Application app;

    @Before
    public void setUp() throws Exception {
        host();
        signIn();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.stop();
    }

    /** The stand-in server, and the bits of Android the screens rely on here. */
    static void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.reset();
        StandInServer.start();
        // Android binds the app's BLE service for the screens that ask for it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), Robolectric.setupService(BluetoothLeService.class).onBind(null));
        // A presence scan that hears no remote keeps its AsyncTask 20 s: later tasks must not queue behind it.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    }

    /** Opening queries the hub (CID from the server), Up publishes to the hub, Down posts the command form. */
    @Test
    public void wifiBlindQueriesHubPublishesUpAndPostsDown() throws Exception {
        Zone zone = zoneWithBlind(DETROIT, "BND-S1234", true);
        StandInServer.hubStates().put("WiFi_HUB-G_123456", new LinkedHashMap<>(Map.of("CID", "41")));
        BlindActivity blind = openFirstDevice(zone);
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.method().equals("GET") && r.path().equals("/iot-state")));

        blind.findViewById(R.id.bBlindUpButton).performClick();
        waitFor(() -> "UP".equals(hub().get("state")));
        assertEquals("42", hub().get("CID"));
        Map<?, ?> list = (Map<?, ?>) hub().get("CMD_LST");
        assertEquals("BND-S1234", list.get("BT_ID"));
        assertEquals("123456", list.get("hubID"));
        assertEquals("[CONAABBCCDDEE01, 20, 21, NAME?, RESET]", steps(list).toString());

        blind.findViewById(R.id.bBlindDownButton).performClick();
        waitFor(() -> dialogTitle().equals("Wifi command sent"));
        Map<String, String> form = StandInServer.commands().get(0);
        assertEquals("server.example CMDS.JSON BND-S1234", form.get("host") + " " + form.get("n") + " " + form.get("d"));
        JSONObject command = new JSONObject(form.get("c"));
        assertEquals("Down", command.getString("command"));
        assertEquals("AT+PIO40 OK+PIO4:0", command.getJSONArray("cmd_list").getJSONObject(0).getString("cmd") + " "
                + command.getJSONArray("cmd_list").getJSONObject(0).getString("reply"));

        blind.findViewById(R.id.bBlindStopButton).performClick();
        waitFor(() -> "STOP".equals(hub().get("state")));

        // The network gone: a Down post that fails tells so with no "sent" alert, Up says the command failed,
        // coming back to the screen alerts, and nothing ends the app.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        StandInServer.stop();
        blind.findViewById(R.id.bBlindDownButton).performClick();
        waitFor(() -> "Network Operation failed. Please check Internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(sent, ShadowAlertDialog.getLatestAlertDialog());
        blind.findViewById(R.id.bBlindUpButton).performClick();
        waitFor(() -> dialogTitle().equals("Wifi command failed"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(blind);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(blind);
        waitFor(() -> dialogTitle().equals("Please go back and try again"));
        waitFor(() -> !crashes.isEmpty() || ShadowLog.getLogsForTag("SSS AWSService").stream().anyMatch(l -> l.msg.startsWith("Failed to connect")));
        assertTrue(crashes.isEmpty());
    }

    /** On a multi-channel blind Up, Down and Stop go to the hub for the channel chosen by its dot. */
    @Test
    public void multiChannelWifiCommandsCarryChosenChannel() throws Exception {
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-L1234", true));
        assertEquals(BlindMultiChannelActivity.class, blind.getClass());
        blind.findViewById(R.id.imgChannel3).performClick();
        blind.findViewById(R.id.bBlindUpButton).performClick();
        waitFor(() -> "UP".equals(hub().get("state")));
        assertEquals(3, ((Number) ((Map<?, ?>) hub().get("CMD_LST")).get("channel")).intValue());
        blind.findViewById(R.id.bBlindDownButton).performClick();
        waitFor(() -> "DOWN".equals(hub().get("state")));
        assertEquals(3, ((Number) ((Map<?, ?>) hub().get("CMD_LST")).get("channel")).intValue());
        blind.findViewById(R.id.bBlindStopButton).performClick();
        waitFor(() -> "STOP".equals(hub().get("state")));
        assertEquals("[CONAABBCCDDEE01, 70, 71, 31, 30, 31, 30, 41, 40, NAME?, RESET]", steps((Map<?, ?>) hub().get("CMD_LST")).toString());
    }

    /** With no hub in the zone the screen alerts, and enabling Alexa is refused. */
    @Test
    public void noHubAlertsAndRefusesAlexa() throws Exception {
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-S1234", false));
        waitFor(() -> dialogTitle().equals(app.getString(R.string.wifi_hub)));
        blind.alexaButtonOnClick(null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hub Connection", dialogTitle());
        assertTrue(StandInServer.requests().stream().noneMatch(r -> r.host().equals("iot-state-api.example")));

        blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-L1234", false));
        waitFor(() -> dialogTitle().equals(app.getString(R.string.wifi_hub)));
        blind.alexaButtonOnClick(null);
        int shown = ShadowDialog.getShownDialogs().size();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hub Connection", dialogTitle());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(new File(app.getFilesDir(), "YOUR_S3_BUCKET").exists());
    }

    /** The blind screen shows the zone's outside temperature once it is answered, in °F or °C as chosen on its settings page. */
    @Test
    public void outsideTemperatureFromZoneWeather() throws Exception {
        BlindActivity blind = openFirstDevice(zoneWithBlind(LONDON, "BND-S1234", true));
        TextView outside = blind.findViewById(R.id.outsideTemp);
        waitFor(() -> outside.getText().toString().equals("52"));
        blind.findViewById(R.id.rdb_celsius).performClick();
        blind.settingPageOkOnClick(null);
        waitFor(() -> outside.getText().toString().equals("11"));
    }

    /** Each device row shows the zone's city, weather and temperature. */
    @Test
    public void deviceRowsShowZoneWeather() throws Exception {
        Zone zone = zone(LONDON);
        addDevice(zone, "HUB-G123456", "AA:BB:CC:DD:EE:02"); // its presence scan redraws nothing for 20 s
        GridView grid = Screens.start(new Intent(app, ZoneContentsActivity.class).putExtra("Zone", zone)).findViewById(R.id.lists);
        waitFor(() -> grid.getChildCount() > 0 && text(grid.getChildAt(0), R.id.city).equals("London"));
        assertEquals("light rain", text(grid.getChildAt(0), R.id.weather));
        assertEquals("52", text(grid.getChildAt(0), R.id.temperature));
    }

    /** Google Assistant enable and disable reach the server and show their dialogs; a failure shows its own. */
    @Test
    public void googleAssistantEnableDisable() throws Exception {
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-S1234", true));
        String sub = Amplify.Auth.getCurrentUser().getUserId();
        blind.googleAssistOnClick(null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> dialogTitle().equals("Google Assistant Enabled"));
        assertEquals(Set.of("BND-S1234"), StandInServer.googleDevices().get(sub).keySet());

        blind.googleAssistOnClick(null);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> dialogTitle().equals("Google Assistant Disabled"));
        assertTrue(StandInServer.googleDevices().get(sub).isEmpty());

        StandInServer.stop();
        blind.googleAssistOnClick(null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> dialogTitle().equals("Something went wrong"));
    }

    /** An Up press and a calibration Down press by a signed-in user each send a command notification. */
    @Test
    public void commandPressesSendNotifications() throws Exception {
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-S1234", true));
        blind.findViewById(R.id.bBlindUpButton).performClick();
        blind.findViewById(R.id.caliDownButton).performClick();
        waitFor(() -> StandInServer.notifications().size() == 2);
        assertEquals(Set.of("BND-S1234 ann UP", "BND-S1234 ann DOWN"), StandInServer.notifications().stream()
                .map(n -> n.get("DeviceID") + " " + n.get("UserID") + " " + n.get("CommandIndex")).collect(Collectors.toSet()));
    }

    /** Enabling Alexa on a single- and a multi-channel blind stores the zone and its blind in S3 under the user's sub. */
    @Test
    public void enableAlexaStoresDeviceList() throws Exception {
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-S1234", true));
        blind.alexaButtonOnClick(null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        File stored = new File(app.getFilesDir(),
                "YOUR_S3_BUCKET/device_lists/devices_" + Amplify.Auth.getCurrentUser().getUserId() + ".json");
        JSONObject zone = new JSONObject(Files.readString(stored.toPath())).getJSONArray("zones").getJSONObject(0);
        assertEquals("Home 42.33", zone.getString("zNm") + " " + zone.getString("zLat"));
        JSONObject device = zone.getJSONArray("devices").getJSONObject(0);
        assertEquals("G_123456 AABBCCDDEE01 BND-S1234", device.getString("hbID") + " " + device.getString("bMAC") + " " + device.getString("btN"));

        blind = openFirstDevice(zoneWithBlind(LONDON, "BND-L1234", true));
        blind.alexaButtonOnClick(null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        zone = new JSONObject(Files.readString(stored.toPath())).getJSONArray("zones").getJSONObject(0);
        assertEquals("Home 51.51", zone.getString("zNm") + " " + zone.getString("zLat"));
        device = zone.getJSONArray("devices").getJSONObject(5);
        assertEquals(6, zone.getJSONArray("devices").length());
        assertEquals("All 0 G_123456 BND-L1234", device.getString("nam") + " " + device.getInt("chn") + " " + device.getString("hbID") + " " + device.getString("btN"));
    }

    /** A Log Fire's state saved to the device cloud is read back by the zone screen's cloud check (power, burner level). */
    @Test
    public void cloudCheckReadsBackSavedLogFire() throws Exception {
        Zone zone = zone(DETROIT);
        Device fire = new Device("H&G-LF", "LF-100", "Log Fire", "LF");
        fire.setZoneID(zone.getZoneID());
        fire.setDeviceAddress("Unknown");
        DeviceDB devices = new DeviceDB(app);
        devices.open();
        devices.insertDevice(fire);
        devices.close();
        LogFire saved = new LogFire(fire.getDeviceID(), fire);
        saved.setState("On");
        saved.setBurnerLevel(25);
        Thread save = new Thread(() -> CloudCommands.saveToCloud(zone, saved)); // off the main thread, as the app's network calls
        save.start();
        save.join();
        Screens.start(new Intent(app, ZoneContentsActivity.class).putExtra("Zone", zone));
        LogFireDB fires = new LogFireDB(app);
        waitFor(() -> {
            fires.open();
            boolean on = fires.getDevice(fire.getDeviceID()).getState().equals("On");
            fires.close();
            return on;
        });
        fires.open();
        assertEquals(25, fires.getDevice(fire.getDeviceID()).getBurnerLevel());
        fires.close();
    }

    /** Signs up, confirms and signs in "ann" through the stand-in user pool, as the sign-up and login screens do. */
    static void signIn() {
        Amplify.configure(app);
        Amplify.Auth.signUp("ann", "Secret-1", AuthSignUpOptions.builder()
                .userAttribute(AuthUserAttributeKey.email(), "ann@users.example").build(), r -> { }, e -> { });
        Screens.idle(10);
        Amplify.Auth.confirmSignUp("ann", AuthCategory.lastCode, r -> { }, e -> { });
        Screens.idle(10);
        Amplify.Auth.signIn("ann", "Secret-1", r -> { }, e -> { });
        Screens.idle(10);
    }

    /** A zone saved on the zone creation screen (which adds its Weather device). */
    static Zone zone(double[] place) {
        Activity form = Screens.start(new Intent(app, ZoneCreationActivity.class));
        ((EditText) form.findViewById(R.id.zoneCreationName)).setText("Home");
        ((EditText) form.findViewById(R.id.zoneCreationLatitude)).setText(String.valueOf(place[0]));
        ((EditText) form.findViewById(R.id.zoneCreationLongitude)).setText(String.valueOf(place[1]));
        form.findViewById(R.id.zoneCreationSave).performClick();
        ZoneDB zones = new ZoneDB(app);
        zones.open();
        List<Zone> all = zones.getAllZones();
        Zone zone = all.get(all.size() - 1);
        zones.close();
        return zone;
    }

    static void addDevice(Zone zone, String name, String address) {
        Activity form = Screens.start(new Intent(app, AddDeviceActivity.class).putExtra("Zone", zone));
        ((EditText) form.findViewById(R.id.addDeviceName)).setText(name);
        ((EditText) form.findViewById(R.id.addDeviceAddress)).setText(address);
        form.findViewById(R.id.addDeviceSave).performClick();
    }

    static Zone zoneWithBlind(double[] place, String blind, boolean withHub) {
        Zone zone = zone(place);
        addDevice(zone, blind, BLIND_ADDRESS);
        if (withHub) addDevice(zone, "HUB-G123456", "AA:BB:CC:DD:EE:02");
        return zone;
    }

    /**
     * Opens the zone and taps its first device until the presence scan (no remote in range) has put it on Wi-Fi and
     * its screen opens; waits for the hub query when the zone has a hub.
     */
    static BlindActivity openFirstDevice(Zone zone) throws InterruptedException {
        while (shadowOf(app).getNextStartedActivity() != null) ; // the forms' own starts
        Activity contents = Screens.start(new Intent(app, ZoneContentsActivity.class).putExtra("Zone", zone));
        GridView grid = contents.findViewById(R.id.lists);
        for (int i = 0; i < 60 && shadowOf(contents).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            grid.performItemClick(null, 0, 0);
            Screens.idle(600);
        }
        BlindActivity blind = (BlindActivity) Screens.next(contents);
        if (grid.getCount() > 1) waitFor(() -> blind.waitingscreenLayout.getVisibility() == View.GONE);
        return blind;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Screens.idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static Map<String, Object> hub() {
        return StandInServer.hubStates().getOrDefault("WiFi_HUB-G_123456", Map.of());
    }

    /** The C of each step in a hub document's CMD_LST, quotes dropped. */
    static List<String> steps(Map<?, ?> list) {
        return ((List<?>) list.get("CMD_steps")).stream().map(s -> String.valueOf(((Map<?, ?>) s).get("C"))).collect(Collectors.toList());
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.idle(10);
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
