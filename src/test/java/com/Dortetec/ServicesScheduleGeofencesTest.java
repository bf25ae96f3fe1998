/*
 * Robolectric tests for the push message service, the media playback service, the blind schedule
 * wizard, the geofence screens and the account test screen. Each test runs with the server started
 * and reset, and the server is stopped afterwards. The schedule and geofence tests reach their
 * screens through fromDeviceMenu, which stores a zone with one blind, opens the zone's device grid
 * and picks an item from the blind's context menu. That helper also sets the blind field, which
 * geofences() reads later, so fromDeviceMenu must run first. Waits run the main looper and also
 * sleep in real time, checking the server by polling.
 */
package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Dortetec.Device.Blind.BlindScheduleActivity;
import com.Dortetec.Device.Device;
import com.Dortetec.Device.WeatherHideTests.mqttTest2;
import com.Login.LoginActivity;
import com.MyFirebaseMessagingService;
import com.NotificationHandler;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.core.Amplify;
import com.google.firebase.messaging.RemoteMessage;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.GeoFenceDB;
import com.torvoto.db.ZoneDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Push notification, media service, blind schedule, geofences, test screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesScheduleGeofencesTest {
    /**
     * The Robolectric application, used to reach the system services and to open the databases.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by fromDeviceMenu and used by geofences() to find the blind's fences.
     */
    private Device blind;

    @Before
    public void setUp() throws Exception {
        // Started before it is reset, so the reset acts on the running server at the start of
        // every test.
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void pushMessageIsShownOnTheHandlersChannel() {
        // A message that carries only data posts no notification, as the assert below checks.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("zone", "Home");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(dataOnly));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // With the notification keys present, a notification is posted on the handler's channel,
        // and that channel exists in the manager.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Patio blind");
        data.putString("gcm.notification.body", "closed at sunset");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(NotificationHandler.CHANNEL_ID, shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(NotificationHandler.CHANNEL_ID));
        assertEquals("Patio blind", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The shown text is the body with " :)" added at its end.
        assertEquals("closed at sunset :)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void mediaServicePublishesSessionAndRefusesBrowsers() {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // The service publishes a session token. A null root from onGetRoot refuses the browser
        // connection for that package and uid.
        assertNotNull(service.getSessionToken());
        assertNull(service.onGetRoot("com.example.player", 10123, null));
    }

    @Test
    public void scheduleWizardPostsTimeDaysAndOpenForTheBlind() throws Exception {
        // The Add Timer item of the blind's context menu opens the schedule wizard.
        Activity wizard = fromDeviceMenu(R.id.AddTimer);
        assertEquals(BlindScheduleActivity.class, wizard.getClass());
        Button next = wizard.findViewById(R.id.scheduleNext);
        Screens.idle(100);
        TimePicker picker = wizard.findViewById(R.id.wizard_time_picker);
        next.requestFocus(); // as a touch does: the picker's hour field would restore its old value when it loses focus
        picker.setHour(7);
        picker.setMinute(30);
        next.performClick();
        // back on the time page, the picker shows the saved time and a new minute keeps its hour
        wizard.findViewById(R.id.schedulePrev).performClick();
        next.requestFocus();
        Screens.idle(100);
        picker = wizard.findViewById(R.id.wizard_time_picker);
        assertEquals(7, picker.getHour());
        assertEquals(30, picker.getMinute());
        // Only the minute changes; the hour set before must survive, so the time posted is 07:45.
        picker.setMinute(45);
        next.performClick();

        // The days page starts with Next disabled; positions 0 and 2 give Monday and Wednesday.
        assertFalse(next.isEnabled());
        pick(wizard, 0);
        pick(wizard, 2);
        next.performClick();

        // On the last page Next reads Finish and stays disabled until position 0 is picked, which
        // is posted as the Up command.
        assertEquals("Finish", next.getText().toString());
        assertFalse(next.isEnabled());
        pick(wizard, 0);
        assertTrue(next.isEnabled());
        next.performClick();
        // The schedule reaches the server off the looper's clock, so the test polls for it.
        waitFor(() -> !StandInServer.schedules().isEmpty());

        Map<String, String> kept = StandInServer.schedules().get(0);
        // The posted schedule holds the blind's name in d, its JSON command with type and channel
        // 0 in c, an HH:mm time and the days joined by commas.
        assertEquals("BND-S1234", kept.get("d"));
        assertEquals("{\"type\":\"SpettMann\",\"channel\":0,\"command\":\"Up\"}", kept.get("c"));
        assertEquals("07:45", kept.get("time"));
        assertEquals("Monday,Wednesday", kept.get("days"));
        // The wizard finishes after the schedule has been sent.
        waitFor(wizard::isFinishing);
    }

    @Test
    public void geofencesAreListedSavedEditedAndDeleted() {
        Activity fences = fromDeviceMenu(R.id.geofences);
        assertEquals(GeofenceCreationActivity.class, fences.getClass());
        ((EditText) fences.findViewById(R.id.geofenceChannel)).setText("2");
        ((CheckBox) fences.findViewById(R.id.geofenceOpenEnabled)).setChecked(true);
        ((EditText) fences.findViewById(R.id.geofenceOpenMiles)).setText("1.5");
        ((CheckBox) fences.findViewById(R.id.geofenceCloseEnabled)).setChecked(true);
        ((EditText) fences.findViewById(R.id.geofenceCloseMiles)).setText("3");
        ((Spinner) fences.findViewById(R.id.geofenceCloseTrigger)).setSelection(1);
        // Saves a fence for channel 2, with an open distance of 1.5 miles and a close distance of
        // 3 miles on the second close trigger.
        fences.findViewById(R.id.geofenceSave).performClick();

        GridView grid = fences.findViewById(R.id.geofenceList);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        // Distances are shown as doubles, so the 3 typed in is shown as "3.0 Miles".
        assertEquals("1.5 Miles", text(row, R.id.geofenceOpenMile));
        assertEquals("3.0 Miles", text(row, R.id.geofenceCloseMile));
        assertEquals("CH 2", text(row, R.id.geofenceDeviceChannelOpen));
        // The icons are compared by the resource they were created from: entry for opening, exit
        // for the close trigger at position 1.
        assertEquals(R.drawable.upon_entry, icon(row, R.id.imageView1));
        assertEquals(R.drawable.upon_exit, icon(row, R.id.imageView2));

        // Edit opens the form as a separate screen, filled from the stored fence.
        row.findViewById(R.id.geofenceEdit).performClick();
        Activity form = Screens.next(fences);
        EditText openMiles = form.findViewById(R.id.geofenceOpenMiles);
        assertEquals("1.5", openMiles.getText().toString());
        openMiles.setText("2");
        ((CheckBox) form.findViewById(R.id.geofenceCloseEnabled)).setChecked(false);
        form.findViewById(R.id.geofenceSave).performClick();
        // Saving the form finishes it and updates the same fence instead of adding a second one.
        assertTrue(form.isFinishing());
        List<GeoFence> saved = geofences();
        assertEquals(1, saved.size());
        assertEquals(2.0, saved.get(0).getGeofenceOpenMile(), 0);
        assertEquals(0, saved.get(0).getIsGeofenceClose());

        // Delete on the same row view removes the fence from both the grid and the database.
        row.findViewById(R.id.geofenceDelete).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(geofences().isEmpty());

        // a fence for no channel drawn into a channel fence's cell gets the label's own height back
        ((EditText) fences.findViewById(R.id.geofenceChannel)).setText("3");
        fences.findViewById(R.id.geofenceSave).performClick();
        ((EditText) fences.findViewById(R.id.geofenceChannel)).setText("");
        fences.findViewById(R.id.geofenceSave).performClick();
        // Row 0 is the channel 3 fence. Its view is passed back as the convertView for row 1, the
        // fence with no channel.
        View channelRow = grid.getAdapter().getView(0, null, grid);
        assertEquals("CH 3", text(channelRow, R.id.geofenceDeviceChannelOpen));
        View reused = grid.getAdapter().getView(1, channelRow, grid);
        // Both the open and the close areas are back at WRAP_CONTENT, instead of keeping a height
        // set for the channel row.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.findViewById(R.id.geofenceOpen).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.findViewById(R.id.geofenceClose).getLayoutParams().height);
    }

    @Test
    public void testButtonShowsProviderUserIdAndSub() {
        // A user is signed up and confirmed through Amplify Auth with the code it kept, then logs
        // in through the screen's own fields and button.
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        Amplify.Auth.signUp("tester", "Secret-123", AuthSignUpOptions.builder()
                .userAttribute(AuthUserAttributeKey.email(), "tester@users.example").build(), r -> {}, e -> {});
        Screens.idle(100);
        Amplify.Auth.confirmSignUp("tester", AuthCategory.lastCode, r -> {}, e -> {});
        Screens.idle(100);
        ((EditText) login.findViewById(R.id.etUserEmail)).setText("tester");
        ((EditText) login.findViewById(R.id.etPassword)).setText("Secret-123");
        // Half a second of looper time lets the login finish and start the zones screen.
        click(login, R.string.login_log_in);
        Screens.idle(500);
        Activity zones = Screens.next(login);
        assertEquals(ZonesActivity.class, zones.getClass());

        click(zones, R.string.zones_test);
        // Any screens started before the test screen are skipped on the way to mqttTest2.
        Activity test = started(zones, mqttTest2.class);
        assertEquals("Cognito", text(test.getWindow().getDecorView(), R.id.testProvider));
        assertEquals("tester", text(test.getWindow().getDecorView(), R.id.testUserId));
        // The sub shown must equal the signed-in user's id from Amplify.
        assertEquals(Amplify.Auth.getCurrentUser().getUserId(), text(test.getWindow().getDecorView(), R.id.testCognitoSub));
    }

    /** A zone with one blind (stored as its creation screens store them); its context menu item picked. */
    private Activity fromDeviceMenu(int itemId) {
        // The blind is named BND-S1234, the name the schedule test expects to see in the posted
        // schedule.
        Zone zone = new Zone("Home", "Patio", 40.71, -74.0);
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
        zoneDB.insertZone(zone);
        zoneDB.close();
        blind = new Device("Becker", "BND-S1234", "Blind", "SpettMann");
        blind.setZoneID(zone.getZoneID());
        blind.setDeviceAddress("00:11:22:33:44:55");
        blind.setDescription("Patio blind");
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        deviceDB.insertDevice(blind);
        deviceDB.close();
        Intent intent = new Intent(app, ZoneContentsActivity.class).putExtra("Zone", zone);
        Activity contents = Screens.start(intent);
        Screens.idle(100);
        ((GridView) contents.findViewById(R.id.lists)).getChildAt(0).showContextMenu();
        Screens.idle(100);
        // Under Robolectric the context menu shows as an AlertDialog, whose list items are
        // MenuItems.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Every item whose id matches is clicked; Screens.next then builds the screen the grid
        // asked for.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) shadowOf(menu).clickOnItem(i);
        }
        return Screens.next(contents);
    }

    private static void pick(Activity wizard, int position) {
        // The wizard's list uses android.R.id.list.
        ListView list = wizard.findViewById(android.R.id.list);
        // performItemClick with a fresh row view runs the list's click listener for that position,
        // with the position also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms looper time and 20 ms sleep, which is 20 s on the looper
        // clock and at least 4 s in real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Screens.idle(100);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Views are found by their visible text. The first match is clicked, and get(0) throws
        // when nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Activity started(Activity from, Class<?> type) {
        // Reads the started intents in order and drops those for other screens until one names the
        // wanted class.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return Screens.start(i);
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // The shadow reports which drawable resource the image was created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<GeoFence> geofences() {
        GeoFenceDB db = new GeoFenceDB(app);
        db.open();
        // Reads the fences of the blind that fromDeviceMenu stored.
        List<GeoFence> all = db.getAllGeofences(blind.getDeviceID());
        db.close();
        return all;
    }
}
