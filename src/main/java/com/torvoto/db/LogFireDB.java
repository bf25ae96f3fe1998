package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;

import com.Dortetec.Device.LogFire;

/**
 * The Log Fire part of a device row: its burner level. The rest of the row is DeviceDB's.
 */
public class LogFireDB {
    private final DeviceDB deviceDB;

    public LogFireDB(Context context) {
        deviceDB = new DeviceDB(context);
    }

    public void open() {
        deviceDB.open();
    }

    public void close() {
        deviceDB.close();
    }

    public LogFire getDevice(int deviceID) {
        return (LogFire) deviceDB.getDevice(deviceID);
    }

    /**
     * Writes the burner level only, so a state saved through DeviceDB meanwhile stays.
     */
    public int updateDevice(LogFire logFire) {
        ContentValues values = new ContentValues();
        values.put("logfire_burner_level", logFire.getBurnerLevel());
        return deviceDB.update(logFire.getDeviceID(), values);
    }
}
