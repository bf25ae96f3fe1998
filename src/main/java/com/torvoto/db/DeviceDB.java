/*
 * Maps Device objects to rows of the devices table and back. toValues flattens a Device into
 * column values for insert and update, and fromCursor rebuilds each row as a plain Device and then
 * converts it with Device.toChildrenType. Every read here goes through query, which orders by
 * device_id, so single-device lookups take the lowest matching id. Helper creates all three tables
 * of the shared database, and ZoneDB, GeoFenceDB and LogFireDB reuse this class's TABLE, text,
 * number, Helper or update. Calls need open() first, which sets db, and close() after.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dortetec.Device.Device;
import com.Dortetec.Device.LogFire;

import java.util.ArrayList;

/**
 * The devices table. Rows come back as Device.toChildrenType objects. open() before use and
 * close() after; the connection is made in open(), so an activity may build this in a field.
 * The connection status fields (isConnected, isCloudInternetConnected, rssi, BLE index) are
 * worked out at run time and not stored.
 */
public class DeviceDB {
    /**
     * Package-visible so ZoneDB can delete a zone's device rows by this table name.
     */
    static final String TABLE = "devices";
    /**
     * Indexed by channel minus one. toValues, fromCursor and updateDeviceChannelName all rely on
     * index 0 being channel 1.
     */
    private static final String[] CHANNEL_NAMES = {"device_channel_1_name", "device_channel_2_name",
            "device_channel_3_name", "device_channel_4_name", "device_channel_5_name"};
    private static final String[] IS_CHANNELS = {"device_is_channel_1", "device_is_channel_2",
            "device_is_channel_3", "device_is_channel_4", "device_is_channel_5"};

    private final Context context;
    private Helper helper;
    /**
     * Null until open(). Every method here that reads or writes goes through it, so each needs
     * open() to have run first.
     */
    SQLiteDatabase db;

    public DeviceDB(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new Helper. SQLiteOpenHelper runs Helper.onCreate only the first time the
     * database file is opened.
     */
    public void open() {
        helper = new Helper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Needs open() to have run, since helper is only set there.
     */
    public void close() {
        helper.close();
    }

    /**
     * Returns the new row id, which is also set on the device.
     */
    public long insertDevice(Device device) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is then
        // set on the device as its id.
        long id = db.insert(TABLE, null, toValues(device));
        device.setDeviceID((int) id);
        return id;
    }

    public ArrayList<Device> getAllDevicesByZone(int zoneID) {
        // Comes back ordered by device_id; an unknown zone gives an empty list, not null.
        return query("zone_id=?", String.valueOf(zoneID));
    }

    public ArrayList<Device> getAllDevicesWithoutWeatherByZone(int zoneID) {
        // Rows whose device_type is NULL are left out too, because in SQL the test NULL <>
        // 'Weather' is not true.
        return query("zone_id=? AND device_type<>?", String.valueOf(zoneID), "Weather");
    }

    /**
     * null when no device has the id.
     */
    public Device getDevice(int deviceID) {
        ArrayList<Device> devices = query("device_id=?", String.valueOf(deviceID));
        // device_id is the primary key, so at most one row can match.
        return devices.isEmpty() ? null : devices.get(0);
    }

    /**
     * The zone's device of type "Hub", or null.
     */
    public Device getHubByZone(int zoneID) {
        // When a zone holds more than one hub, the one with the lowest device_id is returned,
        // because query sorts by it.
        ArrayList<Device> devices = query("zone_id=? AND device_type=?", String.valueOf(zoneID), "Hub");
        return devices.isEmpty() ? null : devices.get(0);
    }

    public int updateDevice(Device device) {
        // Rewrites every column that toValues sets, matched on the device's id. Returns the number
        // of rows changed, which is 0 when the id is not stored.
        return update(device.getDeviceID(), toValues(device));
    }

    public int updateDeviceState(int deviceID, String state) {
        ContentValues values = new ContentValues();
        values.put("device_state", state);
        return update(deviceID, values);
    }

    /**
     * Renames the device's description (the name shown to the user).
     */
    public int updateDeviceName(int deviceID, String description) {
        // Delegates with the device_description column, so no other column changes.
        return updateDeviceName(deviceID, description, "device_description");
    }

    /**
     * column is one of device_channel_1_name ... device_channel_5_name.
     */
    public int updateDeviceName(int deviceID, String name, String column) {
        // column becomes a ContentValues key, so it must be an existing column of devices or the
        // update fails.
        ContentValues values = new ContentValues();
        values.put(column, name);
        return update(deviceID, values);
    }

    /**
     * switchName is switchBtnChannel1 ... switchBtnChannel5: sets that channel's name and its on
     * flag (1 = on).
     */
    public int updateDeviceChannelName(int deviceID, int isOn, String name, String switchName) {
        // Example: "switchBtnChannel3" leaves "3", so i = 2 and device_channel_3_name and
        // device_is_channel_3 are set. A suffix that is not a number throws NumberFormatException,
        // and one outside 1 to 5 throws ArrayIndexOutOfBoundsException.
        int i = Integer.parseInt(switchName.substring("switchBtnChannel".length())) - 1;
        ContentValues values = new ContentValues();
        values.put(CHANNEL_NAMES[i], name);
        values.put(IS_CHANNELS[i], isOn);
        return update(deviceID, values);
    }

    /**
     * Deletes the device and its geofences.
     */
    public int deleteDevice(Device device) {
        String[] args = {String.valueOf(device.getDeviceID())};
        // Removes the geofence rows carrying this device_id so none point at the deleted device.
        // The returned count covers the devices table only.
        db.delete(GeoFenceDB.TABLE, "device_id=?", args);
        return db.delete(TABLE, "device_id=?", args);
    }

    /**
     * Package-visible so LogFireDB can write single columns. Returns the number of rows updated.
     */
    int update(int deviceID, ContentValues values) {
        return db.update(TABLE, values, "device_id=?", new String[]{String.valueOf(deviceID)});
    }

    private ArrayList<Device> query(String selection, String... args) {
        ArrayList<Device> devices = new ArrayList<>();
        // A null column list selects every column, which fromCursor needs because it looks each
        // column up by name.
        Cursor c = db.query(TABLE, null, selection, args, null, null, "device_id");
        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }
        c.close();
        return devices;
    }

    private static ContentValues toValues(Device d) {
        ContentValues v = new ContentValues();
        v.put("zone_id", d.getZoneID());
        v.put("device_address", d.getDeviceAddress());
        v.put("device_name", d.getName());
        v.put("device_make", d.getDeviceMake());
        v.put("device_type", d.getType());
        v.put("device_description", d.getDescription());
        v.put("device_model", d.getModel());
        v.put("device_dealer", d.getDealer());
        v.put("device_state", d.getState());
        v.put("device_password", d.getPassword());
        v.put("device_last_accessed", d.getLast_accessed());
        // A copied Device has no cloud setting; the stored one is kept then.
        if (d.getIsCloudConnected() != null)
            v.put("device_cloud_connected", d.getIsCloudConnected());
        // When the cloud setting was left out above, an insert gets the schema's DEFAULT 'Off' for
        // that column.
        v.put("device_channel", d.getChannel());
        v.put("device_battery_level", d.getBattery_level());
        // Gathered into arrays so the loop can pair each value with CHANNEL_NAMES[i] and
        // IS_CHANNELS[i].
        String[] names = {d.getChannel1_name(), d.getChannel2_name(), d.getChannel3_name(),
                d.getChannel4_name(), d.getChannel5_name()};
        int[] flags = {d.getIsChannel1(), d.getIsChannel2(), d.getIsChannel3(), d.getIsChannel4(),
                d.getIsChannel5()};
        // Example: a null channel 3 name has i = 2, so it is written as "Channel " + 3.
        for (int i = 0; i < 5; i++) {
            // A device not yet named per channel gets the default names ("Channel 1" ...).
            v.put(CHANNEL_NAMES[i], names[i] != null ? names[i] : "Channel " + (i + 1));
            v.put(IS_CHANNELS[i], flags[i]);
        }
        // Other device types leave logfire_burner_level out, so an insert gets the schema default
        // 0 and an update keeps the stored value.
        if (d instanceof LogFire)
            v.put("logfire_burner_level", ((LogFire) d).getBurnerLevel());
        return v;
    }

    private static Device fromCursor(Cursor c) {
        // Starts as a plain Device; the type-specific object is made by toChildrenType only after
        // every shared column is copied.
        Device d = new Device(text(c, "device_make"), text(c, "device_name"), text(c, "device_type"),
                text(c, "device_model"));
        d.setDeviceID(number(c, "device_id"));
        d.setZoneID(number(c, "zone_id"));
        d.setDeviceAddress(text(c, "device_address"));
        d.setDescription(text(c, "device_description"));
        d.setDealer(text(c, "device_dealer"));
        d.setState(text(c, "device_state"));
        d.setPassword(text(c, "device_password"));
        // Read as a long, unlike the int columns read through number.
        d.setLast_accessed(c.getLong(c.getColumnIndexOrThrow("device_last_accessed")));
        d.setChannel(number(c, "device_channel"));
        d.setBattery_level(number(c, "device_battery_level"));
        d.setChannel1_name(text(c, CHANNEL_NAMES[0]));
        d.setChannel2_name(text(c, CHANNEL_NAMES[1]));
        d.setChannel3_name(text(c, CHANNEL_NAMES[2]));
        d.setChannel4_name(text(c, CHANNEL_NAMES[3]));
        d.setChannel5_name(text(c, CHANNEL_NAMES[4]));
        d.setIsChannel1(number(c, IS_CHANNELS[0]));
        d.setIsChannel2(number(c, IS_CHANNELS[1]));
        d.setIsChannel3(number(c, IS_CHANNELS[2]));
        d.setIsChannel4(number(c, IS_CHANNELS[3]));
        d.setIsChannel5(number(c, IS_CHANNELS[4]));
        // Whatever is set after this line goes on child, the object returned, not on d.
        Device child = Device.toChildrenType(d);
        // The copy made by toChildrenType leaves the cloud setting out.
        child.setIsCloudConnected(text(c, "device_cloud_connected"));
        // The burner level is set only once child is known to be a LogFire, since setBurnerLevel
        // is reached through that type.
        if (child instanceof LogFire)
            ((LogFire) child).setBurnerLevel(number(c, "logfire_burner_level"));
        return child;
    }

    /**
     * Package-visible column readers shared by GeoFenceDB and ZoneDB. A column name not in the
     * cursor throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * A NULL integer column reads as 0 through Cursor.getInt.
     */
    static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /**
     * The app's one database file, with the tables zones, devices and geofences.
     */
    static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Every table class opens this same file at version 1, so all three tables live in one
            // database.
            super(context, "dortetec.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created. The DEFAULTs on
            // device_cloud_connected and logfire_burner_level supply values that toValues may
            // leave out.
            db.execSQL("CREATE TABLE zones (zone_id INTEGER PRIMARY KEY AUTOINCREMENT, zone_name TEXT, " +
                    "zone_location TEXT, zone_latitude REAL, zone_longitude REAL)");
            db.execSQL("CREATE TABLE devices (device_id INTEGER PRIMARY KEY AUTOINCREMENT, zone_id INTEGER, " +
                    "device_address TEXT, device_name TEXT, device_make TEXT, device_type TEXT, " +
                    "device_description TEXT, device_model TEXT, device_dealer TEXT, device_state TEXT, " +
                    "device_password TEXT, device_last_accessed INTEGER, device_cloud_connected TEXT DEFAULT 'Off', " +
                    "device_channel INTEGER, device_battery_level INTEGER, " +
                    "device_channel_1_name TEXT, device_channel_2_name TEXT, device_channel_3_name TEXT, " +
                    "device_channel_4_name TEXT, device_channel_5_name TEXT, " +
                    "device_is_channel_1 INTEGER, device_is_channel_2 INTEGER, device_is_channel_3 INTEGER, " +
                    "device_is_channel_4 INTEGER, device_is_channel_5 INTEGER, " +
                    "logfire_burner_level INTEGER DEFAULT 0)");
            // device_id holds a devices row id. No foreign key is declared, so
            // DeviceDB.deleteDevice and ZoneDB.deleteZone remove matching rows themselves.
            db.execSQL("CREATE TABLE geofences (geofence_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER, " +
                    "geofence_name TEXT, geofence_open_mile REAL, geofence_close_mile REAL, " +
                    "is_geofence_open INTEGER, is_geofence_close INTEGER, " +
                    "geofence_open_upon_entry TEXT, geofence_close_upon_entry TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
