/*
 * Reads and writes zone rows in the shared database from DeviceDB.Helper. getAllZones rebuilds
 * Zone objects in zone_id order, and toValues feeds both insert and update. Deleting a zone
 * removes its devices and their geofences as well. Calls need open() first and close() after.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Dortetec.Zone;

import java.util.ArrayList;

/**
 * The zones table. open() before use and close() after.
 */
public class ZoneDB {
    static final String TABLE = "zones";
    private final Context context;
    private DeviceDB.Helper helper;
    private SQLiteDatabase db;

    public ZoneDB(Context context) {
        this.context = context;
    }

    public void open() {
        helper = new DeviceDB.Helper(context);
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public ArrayList<Zone> getAllZones() {
        ArrayList<Zone> zones = new ArrayList<>();
        // No selection, so every zone is returned, lowest id first.
        Cursor c = db.query(TABLE, null, null, null, null, null, "zone_id");
        while (c.moveToNext()) {
            Zone zone = new Zone(DeviceDB.text(c, "zone_name"), DeviceDB.text(c, "zone_location"),
                    c.getDouble(c.getColumnIndexOrThrow("zone_latitude")),
                    c.getDouble(c.getColumnIndexOrThrow("zone_longitude")));
            zone.setZoneID(DeviceDB.number(c, "zone_id"));
            zones.add(zone);
        }
        c.close();
        return zones;
    }

    /**
     * Returns the new row id, which is also set on the zone.
     */
    public long insertZone(Zone zone) {
        long id = db.insert(TABLE, null, toValues(zone));
        zone.setZoneID((int) id);
        return id;
    }

    public int updateZone(Zone zone) {
        return db.update(TABLE, toValues(zone), "zone_id=?", new String[]{String.valueOf(zone.getZoneID())});
    }

    /**
     * Deletes the zone with its devices and their geofences.
     */
    public int deleteZone(Zone zone) {
        String[] args = {String.valueOf(zone.getZoneID())};
        // Must run before the devices delete: the subquery finds the zone's devices in the devices
        // table, and once those rows are gone it would match none, leaving their geofences behind.
        // Example: for zone 4 holding devices 10 and 11, the fences of 10 and 11 go first.
        db.delete(GeoFenceDB.TABLE, "device_id IN (SELECT device_id FROM devices WHERE zone_id=?)", args);
        db.delete(DeviceDB.TABLE, "zone_id=?", args);
        // The count returned is for zone rows only, not for devices or geofences.
        return db.delete(TABLE, "zone_id=?", args);
    }

    private static ContentValues toValues(Zone zone) {
        ContentValues v = new ContentValues();
        v.put("zone_name", zone.getName());
        v.put("zone_location", zone.getLocation());
        v.put("zone_latitude", zone.getLatitude());
        v.put("zone_longitude", zone.getLongitude());
        return v;
    }
}
