/*
 * Exercises the zones screen, zone creation, a zone's device grid and the long-press menus under
 * Robolectric. Small helpers start a screen, idle the main looper, type into fields and take the
 * screen a tap started. Each test reaches a zone the same way: agree to the terms dialog (with no
 * stored zone this leads on to the creation screen), save a zone, then tap it in the grid. Results
 * are checked on screen and in ZoneDB and DeviceDB, and each helper opens and closes its own
 * connection.
 */
package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.Dortetec.Device.Blind.BlindActivity;
import com.Dortetec.Device.Blind.BlindMultiChannelActivity;
import com.Dortetec.Device.Blind.BlindScheduleActivity;
import com.Dortetec.Device.Device;
import com.Dortetec.Kotlin.TapNGoActivity;
import com.obvatix.Dansons;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;

import standin.remote.StandInRemote;

/** The zones screen, a zone's devices and their context menu. */
@RunWith(RobolectricTestRunner.class)
public class ZonesScreensTest {
    /**
     * The Robolectric application, used as the context for intents, strings and both databases.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles 100 ms after the start so the screen's start-up work, such as showing the terms
     * dialog, has run before the test looks.
     */
    private Activity zonesScreen() {
        Activity zones = Screens.start(new Intent(app, ZonesActivity.class));
        Screens.idle(100);
        return zones;
    }

    /**
     * Taps a dialog button such as DialogInterface.BUTTON_POSITIVE and idles so the work its
     * handler posts has run. The cast needs an androidx AlertDialog.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        Screens.idle(100);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row at position, scrolled into view. */
    private static View row(AdapterView<?> grid, int position) {
        // setSelection scrolls the grid, but getChildAt indexes only the attached children, so the
        // position is shifted by the first visible one. For example, position 7 with position 5
        // first on screen is child 2.
        grid.setSelection(position);
        Screens.idle(100);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Long-presses the cell the way a user does and returns the context menu's items. */
    private static List<MenuItem> contextMenu(AdapterView<?> grid, int position) {
        row(grid, position).showContextMenu();
        Screens.idle(100);
        // The long press shows the menu as an AlertDialog, so the latest alert dialog is this
        // menu.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<MenuItem> items = new java.util.ArrayList<>();
        // Items are collected in adapter order, the same index that choose() clicks.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            items.add((MenuItem) menu.getListView().getAdapter().getItem(i));
        return items;
    }

    private static void choose(int index) {
        // Clicks the item in whichever AlertDialog was shown last, so it must follow contextMenu
        // before any other dialog appears.
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        Screens.idle(100);
    }

    /** The zones screen with the terms agreed; with no zone it has opened the creation screen. */
    private Activity agreedZonesScreen() {
        Activity zones = zonesScreen();
        // At this point the latest dialog is the terms dialog the zones screen just showed.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        return zones;
    }

    /**
     * Fills the four creation fields and saves. The zones screen that the save starts is returned
     * after idling, so its grid is filled. The edit screen uses the same field ids, so this also
     * saves an edit.
     */
    private Activity saveZone(Activity creation, String name, String location, String lat, String lon) {
        type(creation, R.id.zoneCreationName, name);
        type(creation, R.id.zoneCreationLocation, location);
        type(creation, R.id.zoneCreationLatitude, lat);
        type(creation, R.id.zoneCreationLongitude, lon);
        creation.findViewById(R.id.zoneCreationSave).performClick();
        Activity zones = Screens.next(creation);
        Screens.idle(100);
        return zones;
    }

    private List<Zone> storedZones() {
        // A fresh ZoneDB is opened on each call and closed before the list is returned.
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
        List<Zone> zones = zoneDB.getAllZones();
        zoneDB.close();
        return zones;
    }

    private List<Device> storedDevices(int zoneId) {
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        List<Device> devices = deviceDB.getAllDevicesByZone(zoneId);
        deviceDB.close();
        return devices;
    }

    /** A saved zone (through the creation screen), opened from the zones grid. */
    private Activity zoneScreen() {
        // Goes through the terms, then the creation screen, then a saved zone "Home", then a tap
        // on the first grid cell. The screen that tap starts is the zone screen.
        Activity zones = saveZone(Screens.next(agreedZonesScreen()), "Home", "Lake house", "42.3", "-83.1");
        AdapterView<?> grid = zones.findViewById(R.id.zoneLists);
        // performItemClick calls the grid's item listener with cell 0, position 0 and id 0, as a
        // tap would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Screens.next(zones);
    }

    /** From the zone screen's add-device flow: the manual form, saved; returns the zone screen then shown. */
    private Activity addByHand(Activity tapNGo, String name, String address, String nickname) {
        // manu_set leads from the add-device screen to the manual form. Saving the form starts the
        // zone screen, which is idled and returned.
        tapNGo.findViewById(R.id.manu_set).performClick();
        Activity form = Screens.next(tapNGo);
        type(form, R.id.addDeviceName, name);
        type(form, R.id.addDeviceAddress, address);
        type(form, R.id.addDeviceDescription, nickname);
        form.findViewById(R.id.addDeviceSave).performClick();
        Activity contents = Screens.next(form);
        Screens.idle(100);
        return contents;
    }

    private Activity addFlow(Activity contents) {
        // The add-new-device button starts the add-device screen, which is the screen addByHand
        // expects.
        contents.findViewById(R.id.addNewDevice).performClick();
        return Screens.next(contents);
    }

    @Test
    public void termsDialogDisagreeEndsAppAgreeIsKept() {
        // With no zone stored, the zones screen starts nothing until the terms are answered.
        assertNull(shadowOf(zonesScreen()).getNextStartedActivity()); // no zone yet, but terms first
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Disagree calls System.exit. A SecurityManager whose checkExit throws turns that call
        // into a SecurityException carrying the status, so the test keeps running and can check
        // for 0. checkPermission is emptied so installing the manager and other permission checks
        // pass. The previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            press(terms, DialogInterface.BUTTON_NEGATIVE);
            // Reached only if Disagree returned without calling exit.
            throw new AssertionError("Disagree did not end the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }

        // Nothing was agreed yet, so a new zones screen shows the dialog again.
        zonesScreen();
        terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        press(terms, DialogInterface.BUTTON_POSITIVE);
        assertFalse(terms.isShowing());
        // The agreement is kept: a further zones screen shows no new dialog, so the latest dialog
        // is still the same instance.
        zonesScreen();
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void zoneCreatedListedEditedDeleted() {
        Activity creation = Screens.next(agreedZonesScreen());
        assertEquals(ZoneCreationActivity.class, creation.getClass());
        // Saving with every field empty shows the empty-name toast and stores nothing.
        creation.findViewById(R.id.zoneCreationSave).performClick();
        assertEquals(app.getString(R.string.zone_creation_empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(storedZones().isEmpty());

        Activity zones = saveZone(creation, "Home", "Lake house", "42.3", "-83.1");
        AdapterView<?> grid = zones.findViewById(R.id.zoneLists);
        assertEquals("Home", text(grid.getChildAt(0), R.id.zoneName));
        assertEquals("Lake house", text(grid.getChildAt(0), R.id.zoneLocationField));
        // The zone also shows in the RecyclerView, whose first child is a TextView holding the
        // name.
        RecyclerView list = zones.findViewById(R.id.my_recycler_view);
        assertEquals("Home", ((TextView) list.getChildAt(0)).getText().toString());
        // The new_zone option item opens another creation screen; here it is only checked, not
        // used.
        shadowOf(zones).clickMenuItem(R.id.new_zone);
        assertEquals(ZoneCreationActivity.class, Screens.next(zones).getClass());
        // Creating a zone also stores one device of type Weather in that zone, and the delete
        // below must remove it too.
        int zoneId = storedZones().get(0).getZoneID();
        assertEquals("Weather", storedDevices(zoneId).get(0).getType());

        // Picks by title: indexOf gives the item's position in the menu's titles. The edit screen
        // opens with the zone's values filled in.
        choose(titles(contextMenu(grid, 0)).indexOf(app.getString(R.string.menu_edit_zone)));
        Activity edit = Screens.next(zones);
        assertEquals("Lake house", ((EditText) edit.findViewById(R.id.zoneCreationLocation)).getText().toString());
        assertEquals("42.3", ((EditText) edit.findViewById(R.id.zoneCreationLatitude)).getText().toString());
        // Saving the edit under a new name updates the single row instead of adding one, hence a
        // size of 1.
        zones = saveZone(edit, "Cabin", "Lake house", "42.3", "-83.1");
        grid = zones.findViewById(R.id.zoneLists);
        assertEquals("Cabin", text(grid.getChildAt(0), R.id.zoneName));
        assertEquals(1, storedZones().size());

        // Delete removes the zone and its Weather device. With no zone left, the screen two starts
        // on from the zones screen is the creation screen again.
        choose(titles(contextMenu(grid, 0)).indexOf(app.getString(R.string.menu_delete_zone)));
        assertTrue(storedZones().isEmpty());
        assertTrue(storedDevices(zoneId).isEmpty());
        assertEquals(ZoneCreationActivity.class, Screens.next(Screens.next(zones)).getClass());
    }

    /** A saved zone holding devices stored as the add screens store them, opened from the zones grid. */
    private Activity zoneScreenWith(String... typeNameDescription) {
        // Devices are written straight into DeviceDB. The arguments come in threes (type, name,
        // description). Triple k, at i = 3k, gets "Model k" and an address ending in k. For
        // example, the second triple (i = 3) gets "Model 1" and 00:11:22:33:44:01.
        Activity zones = saveZone(Screens.next(agreedZonesScreen()), "Home", "Lake house", "42.3", "-83.1");
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        for (int i = 0; i < typeNameDescription.length; i += 3) {
            Device device = new Device("Becker", typeNameDescription[i + 1], typeNameDescription[i], "Model " + i / 3);
            // storedZones() is read once per device for the one saved zone's id.
            device.setZoneID(storedZones().get(0).getZoneID());
            device.setDeviceAddress("00:11:22:33:44:0" + i / 3);
            device.setDescription(typeNameDescription[i + 2]);
            deviceDB.insertDevice(device);
        }
        deviceDB.close();
        AdapterView<?> grid = zones.findViewById(R.id.zoneLists);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Screens.next(zones);
    }

    /** The zone screen as coming back brings it (onRestart starts its intent again), the device at position tapped once its remote is heard. */
    private Intent open(Activity zoneScreen, int position) throws InterruptedException {
        // A new screen is started from the given screen's intent; the given instance only supplies
        // that intent.
        Activity contents = Screens.start(zoneScreen.getIntent());
        Screens.idle(1000); // the screen takes no tap in its first second
        AdapterView<?> grid = contents.findViewById(R.id.lists);
        // Polls up to 100 times, 50 ms apart (about 5 s), until the row's device_item_wrapper is
        // visible. After the last try it taps anyway.
        for (int i = 0; i < 100 && row(grid, position).findViewById(R.id.device_item_wrapper).getVisibility() != View.VISIBLE; i++)
            Thread.sleep(50);
        grid.performItemClick(row(grid, position), position, position);
        // Idles 600 ms so the tap can start its screen, then takes that intent off this screen's
        // queue (null if none).
        Screens.idle(600);
        return shadowOf(contents).getNextStartedActivity();
    }

    @Test
    public void zoneScreenListsOpensAndDeletesDevices() throws InterruptedException {
        // Grants the Bluetooth runtime permissions. Each name is installed at the address
        // zoneScreenWith stores for it: i = 0, 1, 2 matches the triples' i / 3, giving …:00, …:01
        // and …:02.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        String[] names = {"BND-S1234", "BND-L1234", "HUB-G123456"};
        for (int i = 0; i < 3; i++) StandInRemote.install(app, names[i], "00:11:22:33:44:0" + i, -55);
        Activity contents = zoneScreenWith("Blind", "BND-S1234", "Kitchen",
                "Blind MultiChannel", "BND-L1234", "Patio", "Hub", "HUB-G123456", "Hub");
        AdapterView<?> grid = contents.findViewById(R.id.lists);
        // Three rows: the zone's Weather device is stored but not listed in this grid.
        assertEquals(3, grid.getCount());
        View kitchen = row(grid, 0);
        assertEquals("Kitchen", text(kitchen, R.id.type));
        assertEquals("Model 0", text(kitchen, R.id.description));
        // A device not connected to the cloud shows the silver dot.
        assertEquals(R.drawable.dot_silver, dot(kitchen));

        // Each type opens its own screen: Blind, Blind MultiChannel and Hub map to BlindActivity,
        // BlindMultiChannelActivity and Dansons. The Device and the Zone travel as serializable
        // extras.
        Intent opened = open(contents, 0);
        assertEquals(BlindActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("BND-S1234", ((Device) opened.getSerializableExtra("Device")).getName());
        assertEquals("Home", ((Zone) opened.getSerializableExtra("Zone")).getName());
        assertEquals(BlindMultiChannelActivity.class.getName(), open(contents, 1).getComponent().getClassName());
        assertEquals(Dansons.class.getName(), open(contents, 2).getComponent().getClassName());

        // Deleting the second row removes it from the grid and from DeviceDB. The store still
        // holds 3 because it also keeps the Weather device: 4 minus 1.
        row(grid, 1).findViewById(R.id.tvDelete).performClick();
        Screens.idle(100);
        assertEquals(2, grid.getCount());
        assertEquals("Hub", text(row(grid, 1), R.id.type));
        assertEquals(3, storedDevices(storedZones().get(0).getZoneID()).size());

        // coming back to the zone screen starts it afresh and closes this one
        ActivityController<ZoneContentsActivity> back = Robolectric.buildActivity(ZoneContentsActivity.class,
                contents.getIntent()).setup();
        // The controller drives this second instance through pause, stop and restart explicitly.
        back.pause().stop().restart();
        assertEquals(ZoneContentsActivity.class.getName(),
                shadowOf(back.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.get().isFinishing());
    }

    @Test
    public void deviceContextMenuCloudTimerAndGeofences() {
        Activity contents = zoneScreenWith("Blind", "BND-S1234", "Kitchen", "Log Fire", "LF-7", "Fireplace");
        AdapterView<?> grid = contents.findViewById(R.id.lists);
        // The blind's menu has the two cloud items (on at 0, off at 1, as the fire device shows)
        // disabled. The timer at 2 opens the schedule with the device.
        List<MenuItem> blind = contextMenu(grid, 0);
        assertFalse(blind.get(0).isEnabled());
        assertFalse(blind.get(1).isEnabled());
        assertTrue(blind.get(2).isEnabled());
        choose(2);
        Intent timer = shadowOf(contents).getNextStartedActivity();
        assertEquals(BlindScheduleActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals("BND-S1234", ((Device) timer.getSerializableExtra("Device")).getName());
        // The menu is opened again so the latest alert dialog is a fresh menu for choose(3). Item
        // 3 opens geofence creation with the device under "selected_dev".
        contextMenu(grid, 0);
        choose(3);
        Intent fences = shadowOf(contents).getNextStartedActivity();
        assertEquals(GeofenceCreationActivity.class.getName(), fences.getComponent().getClassName());
        assertEquals("BND-S1234", ((Device) fences.getSerializableExtra("selected_dev")).getName());

        // For the Log Fire device, only cloud-on is enabled at first. Choosing it stores "On" in
        // its DeviceDB row and turns the dot green; that row is index 2, after the Weather device
        // and the blind. Afterwards only cloud-off is enabled, and it reverses both.
        List<MenuItem> fire = contextMenu(grid, 1);
        assertTrue(fire.get(0).isEnabled());
        assertFalse(fire.get(1).isEnabled());
        assertFalse(fire.get(2).isEnabled());
        choose(0);
        int zoneId = storedZones().get(0).getZoneID();
        assertEquals("On", storedDevices(zoneId).get(2).getIsCloudConnected());
        assertEquals(R.drawable.dot_green, dot(row(grid, 1)));
        fire = contextMenu(grid, 1);
        assertFalse(fire.get(0).isEnabled());
        assertTrue(fire.get(1).isEnabled());
        choose(1);
        assertEquals("Off", storedDevices(zoneId).get(2).getIsCloudConnected());
        assertEquals(R.drawable.dot_silver, dot(row(grid, 1)));
    }

    /**
     * Reads the resource id the indicator's drawable was created from, through Robolectric's
     * drawable shadow.
     */
    private static int dot(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void devicesAddedByHandAreTypedAndListed() {
        // A new zone with no devices goes straight from the zone screen to TapNGoActivity.
        Activity tapNGo = Screens.next(zoneScreen());
        assertEquals(TapNGoActivity.class, tapNGo.getClass());
        tapNGo.findViewById(R.id.manu_set).performClick();
        Activity form = Screens.next(tapNGo);
        // The form checks the name first, then the address, each with its own toast, and stays
        // open while either is empty.
        form.findViewById(R.id.addDeviceSave).performClick();
        assertEquals(app.getString(R.string.add_device_empty_name), ShadowToast.getTextOfLatestToast());
        type(form, R.id.addDeviceName, "BND-S1234");
        form.findViewById(R.id.addDeviceSave).performClick();
        assertEquals(app.getString(R.string.add_device_empty_address), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Each device after the first is added through addFlow from the zone screen the previous
        // save returned. The third device has an empty nickname.
        Activity contents = addByHand(tapNGo, "BND-S1234", "00:11:22:33:44:01", "Kitchen");
        contents = addByHand(addFlow(contents), "BND-L1234", "00:11:22:33:44:02", "Patio");
        contents = addByHand(addFlow(contents), "HUB-G123456", "00:11:22:33:44:03", "");
        AdapterView<?> grid = contents.findViewById(R.id.lists);
        assertEquals(3, grid.getCount());
        // A row shows the nickname in its type field, and its description field reads SpettMann.
        // With an empty nickname, as for the hub, the name is shown instead.
        assertEquals("Kitchen", text(row(grid, 0), R.id.type));
        assertEquals("SpettMann", text(row(grid, 0), R.id.description));
        assertEquals("HUB-G123456", text(row(grid, 2), R.id.type));
        // Index 0 is the zone's Weather device. The typed names BND-S1234, BND-L1234 and
        // HUB-G123456 are stored as Blind, Blind MultiChannel and Hub.
        List<Device> stored = storedDevices(storedZones().get(0).getZoneID());
        assertEquals("Blind", stored.get(1).getType());
        assertEquals("Blind MultiChannel", stored.get(2).getType());
        assertEquals("Hub", stored.get(3).getType());
    }

    /**
     * Titles are kept in item order, so indexOf a title is the index choose() takes, or -1 when no
     * item has that title.
     */
    private static List<String> titles(List<MenuItem> items) {
        List<String> titles = new java.util.ArrayList<>();
        for (MenuItem item : items) titles.add(item.getTitle().toString());
        return titles;
    }
}
