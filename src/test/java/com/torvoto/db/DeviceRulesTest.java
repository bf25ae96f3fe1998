/*
 * Checks how a Device is classified from its name alone, giving its device type, JSON type and
 * battery text. It also checks how a generic Device becomes the subclass its type names. The last
 * test covers DeviceDB insert, query, update and delete on the Robolectric application context.
 * That test uses one open DeviceDB throughout, so later assertions depend on the rows and IDs set
 * by earlier inserts.
 */
package com.torvoto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.Dortetec.Device.Blind.Blind;
import com.Dortetec.Device.Blind.BlindMultiChannel;
import com.Dortetec.Device.Device;
import com.Dortetec.Device.LogFire;
import com.Dortetec.Device.Switch;
import com.Dortetec.Device.Thermostat.Thermostat;
import com.Dortetec.Device.Toggle;
import com.Dortetec.Device.ToggleMomentary;
import com.Dortetec.Device.WeatherHideTests.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the zone screens rest on: device typing by name, and the device table's queries. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Test
    public void typesByName() {
        // Classification goes by prefix. BND-S and BND-X are single blinds, while BND-L and BND-M
        // are multi-channel. Both HUB-G and WiFi_HUB names count as hubs, and an unrecognised name
        // falls to Unknown.
        String[][] types = {{"BND-S1234", "Blind"}, {"BND-X1", "Blind"}, {"BND-L1234", "Blind MultiChannel"},
                {"BND-M1", "Blind MultiChannel"}, {"BEC-D1", "Blind MultiChannel"}, {"BEC-U1", "Blind MultiChannel"},
                {"BEC-T1", "Blind"}, {"BEC-A1", "Blind"}, {"HUB-G123456", "Hub"}, {"WiFi_HUB-1", "Hub"}, {"XYZ", "Unknown"}};
        for (String[] t : types) assertEquals(t[0], t[1], Device.decideTypeByName(t[0]));

        // The JSON type is chosen apart from the device type, so BEC-U1 is multi-channel by type
        // yet Viva4Channel by JSON. Unrecognised names get GenericRemote.
        String[][] json = {{"BEC-B1", "Becker2Channel"}, {"BEC-U1", "Viva4Channel"}, {"BEC-X1", "Becker1Channel"},
                {"BND-S1234", "SpettMann"}, {"HUB-G1", "HUB"}, {"XYZ", "GenericRemote"}};
        for (String[] t : json) assertEquals(t[0], t[1], Device.decideJsonTypeByName(t[0]));

        // Battery text also follows the prefix, and any name not matched gets NEW BATTERIES.
        String[][] batteries = {{"BEC-U1", "A CR 2032 COIN CELL BATTERY"}, {"BEC-T1", "A CR 2032 COIN CELL BATTERY"},
                {"BEC-E1", "A CR 2430 COIN CELL BATTERY"}, {"BEC-A1", "A CR 2430 COIN CELL BATTERY"},
                {"BND-S1", "A CR 2430 COIN CELL BATTERY"}, {"H&G-1", "3 x AAA BATTERIES"}, {"XYZ", "NEW BATTERIES"}};
        for (String[] t : batteries) assertEquals(t[0], t[1], Device.decideBattTypeByName(t[0]));
    }

    @Test
    public void childrenByType() {
        // A Hub is turned into a Blind as well, and every child must keep the parent's ID and
        // name.
        Object[][] children = {{"Hub", Blind.class}, {"Blind", Blind.class}, {"Blind MultiChannel", BlindMultiChannel.class},
                {"Switch", Switch.class}, {"Toggle", Toggle.class}, {"Weather", Weather.class},
                {"Thermostat", Thermostat.class}, {"Log Fire", LogFire.class}, {"Toggle Momentary", ToggleMomentary.class}};
        for (Object[] c : children) {
            Device parent = new Device("Becker", "BND-S1234", (String) c[0], "SpettMann");
            parent.setDeviceID(7);
            Device child = Device.toChildrenType(parent);
            assertEquals((String) c[0], c[1], child.getClass());
            assertEquals(7, child.getDeviceID());
            assertEquals("BND-S1234", child.getName());
        }
        // For an unknown type, toChildrenType returns the same instance it was given.
        Device unknown = new Device("Becker", "XYZ", "Unknown", "GenericRemote");
        assertSame(unknown, Device.toChildrenType(unknown));
    }

    /**
     * Returns the very object inserted, and deviceQueries later takes its ID from it to address
     * the stored row.
     */
    private static Device device(DeviceDB db, int zone, String name, String type) {
        Device device = new Device("Becker", name, type, "SpettMann");
        device.setZoneID(zone);
        db.insertDevice(device);
        return device;
    }

    private static List<String> names(List<Device> devices) {
        List<String> names = new ArrayList<>();
        for (Device d : devices) names.add(d.getName());
        return names;
    }

    @Test
    public void deviceQueries() {
        DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
        db.open();
        device(db, 1, "Weather", "Weather");
        Device blind = device(db, 1, "BND-L1234", "Blind MultiChannel");
        device(db, 1, "HUB-G1", "Hub");
        device(db, 2, "BND-S1", "Blind");

        // Zone queries list rows in insertion order, and the Weather-less query drops only the
        // Weather row. Rows come back as their subclasses, so the first is a Weather.
        assertEquals(List.of("Weather", "BND-L1234", "HUB-G1"), names(db.getAllDevicesByZone(1)));
        assertEquals(List.of("BND-L1234", "HUB-G1"), names(db.getAllDevicesWithoutWeatherByZone(1)));
        assertEquals(Weather.class, db.getAllDevicesByZone(1).get(0).getClass());
        // getHubByZone gives null when the zone has no hub; zone 2 holds only a blind.
        assertEquals("HUB-G1", db.getHubByZone(1).getName());
        assertNull(db.getHubByZone(2));

        int id = blind.getDeviceID();
        // Each update returns the number of rows changed: 1 for the existing ID, and 0 for an
        // unknown one such as 999.
        assertEquals(1, db.updateDeviceName(id, "Patio"));
        assertEquals(1, db.updateDeviceName(id, "Left", "device_channel_2_name"));
        // Afterwards the stored row reads channel 5's name as Right and its flag as 1. Channel 2
        // was given only a name, so its flag stays 0.
        assertEquals(1, db.updateDeviceChannelName(id, 1, "Right", "switchBtnChannel5"));
        assertEquals(1, db.updateDeviceState(id, "On"));
        Device stored = db.getDevice(id);
        assertEquals("Patio", stored.getDescription());
        assertEquals("Left", stored.getChannel2_name());
        assertEquals("Right", stored.getChannel5_name());
        assertEquals(1, stored.getIsChannel5());
        assertEquals(0, stored.getIsChannel2());
        assertEquals("On", stored.getState());
        assertEquals(0, db.updateDeviceName(999, "None"));

        // Deleting reports one row. After that, getDevice returns null and a second delete affects
        // no rows.
        assertEquals(1, db.deleteDevice(stored));
        assertNull(db.getDevice(id));
        assertEquals(0, db.deleteDevice(stored));
        db.close();
    }
}
