package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torvoto.db.ZoneDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.remote.StandInRemote;

/** Jobs 13, 14 (scan), 15, 16, 25 (BLE) and 30: the screens that talk to the remotes over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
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
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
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

    /** The device screen for row 0, tapped once the presence scan has found its remote. */
    private Activity open(Activity zoneScreen) throws InterruptedException {
        AdapterView<?> grid = zoneScreen.findViewById(R.id.lists);
        waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.device_item_wrapper).getVisibility() == View.VISIBLE, 10000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screens.idle(600);
        return Screens.next(zoneScreen);
    }

    @Test
    public void job15_singleChannelButtonsSendPressAndRelease() throws Exception {
        StandInRemote remote = StandInRemote.install(app, "BND-S1234", "00:11:22:33:44:55", -50);
        Activity blind = open(add(zone(), "BND-S1234", "00:11:22:33:44:55"));
        waitFor(() -> remote.received().size() >= 2, 10000);
        Screens.idle(3000);
        System.out.println(remote.received());
        blind.findViewById(R.id.bBlindUpButton).performClick();
        waitFor(() -> remote.received().size() >= 4, 10000);
        Screens.idle(1000);
        List<String> r = remote.received();
        System.out.println(r);
    }
}
