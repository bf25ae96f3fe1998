/*
 * Reads and writes geofence rows in the shared database that DeviceDB.Helper creates, each row
 * tied to a device through device_id. getAllGeofences rebuilds GeoFence objects with DeviceDB's
 * text and number readers, and insert and update both take their column values from toValues.
 * Calls need open() first and close() after.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Dortetec.GeoFence;

import java.util.ArrayList;

/**
 * The geofences table. open() before use and close() after.
 */
public class GeoFenceDB {
    static final String TABLE = "geofences";
    private final Context context;
    private DeviceDB.Helper helper;
    private SQLiteDatabase db;

    public GeoFenceDB(Context context) {
        this.context = context;
    }

    public void open() {
        // A Helper of its own on the same file, so this class opens and closes independently of
        // DeviceDB.
        helper = new DeviceDB.Helper(context);
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public ArrayList<GeoFence> getAllGeofences(int deviceID) {
        ArrayList<GeoFence> fences = new ArrayList<>();
        // Ordered by geofence_id, so fences come back in the order they were inserted; an unknown
        // device gives an empty list.
        Cursor c = db.query(TABLE, null, "device_id=?", new String[]{String.valueOf(deviceID)},
                null, null, "geofence_id");
        while (c.moveToNext()) {
            GeoFence fence = new GeoFence(DeviceDB.number(c, "device_id"), DeviceDB.text(c, "geofence_name"),
                    c.getDouble(c.getColumnIndexOrThrow("geofence_open_mile")),
                    c.getDouble(c.getColumnIndexOrThrow("geofence_close_mile")),
                    DeviceDB.number(c, "is_geofence_open"), DeviceDB.number(c, "is_geofence_close"),
                    DeviceDB.text(c, "geofence_open_upon_entry"), DeviceDB.text(c, "geofence_close_upon_entry"));
            // The id is not a constructor argument, so it is set afterwards; updateGeoFence and
            // deleteGeoFence match on it.
            fence.setGeofenceID(DeviceDB.number(c, "geofence_id"));
            fences.add(fence);
        }
        c.close();
        return fences;
    }

    /**
     * Returns the new row id, which is also set on the geofence.
     */
    public long insertGeoFence(GeoFence fence) {
        // On failure insert returns -1, and that value is then set as the fence's id.
        long id = db.insert(TABLE, null, toValues(fence));
        fence.setGeofenceID((int) id);
        return id;
    }

    public int updateGeoFence(GeoFence fence) {
        // Writes every column, device_id included, matched on geofence_id. Returns 0 when that id
        // is not stored.
        return db.update(TABLE, toValues(fence), "geofence_id=?", new String[]{String.valueOf(fence.getGeofenceID())});
    }

    public int deleteGeoFence(GeoFence fence) {
        return db.delete(TABLE, "geofence_id=?", new String[]{String.valueOf(fence.getGeofenceID())});
    }

    private static ContentValues toValues(GeoFence fence) {
        ContentValues v = new ContentValues();
        v.put("device_id", fence.getDeviceID());
        v.put("geofence_name", fence.getName());
        v.put("geofence_open_mile", fence.getGeofenceOpenMile());
        v.put("geofence_close_mile", fence.getGeofenceCloseMile());
        v.put("is_geofence_open", fence.getIsGeofenceOpen());
        v.put("is_geofence_close", fence.getIsGeofenceClose());
        v.put("geofence_open_upon_entry", fence.getGeofenceOpenUponEntry());
        v.put("geofence_close_upon_entry", fence.getGeofenceCloseUponEntry());
        return v;
    }
}
