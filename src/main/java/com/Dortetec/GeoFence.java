package com.Dortetec;

import java.io.Serializable;

/**
 * Open and close rules of one device by distance, stored in GeoFenceDB. name is the channel, "d"
 * for none; the is-flags are 1 when the rule is on; the upon-entry fields hold "Upon Entry" or
 * "Upon Exit". geofenceID stays -1 until the geofence is saved.
 */
public class GeoFence implements Serializable {
    private int geofenceID = -1;
    private int deviceID;
    private String name;
    private double geofenceOpenMile;
    private double geofenceCloseMile;
    private int isGeofenceOpen;
    private int isGeofenceClose;
    private String geofenceOpenUponEntry;
    private String geofenceCloseUponEntry;

    public GeoFence(int deviceID, String name, double geofenceOpenMile, double geofenceCloseMile,
                    int isGeofenceOpen, int isGeofenceClose,
                    String geofenceOpenUponEntry, String geofenceCloseUponEntry) {
        this.deviceID = deviceID;
        this.name = name;
        this.geofenceOpenMile = geofenceOpenMile;
        this.geofenceCloseMile = geofenceCloseMile;
        this.isGeofenceOpen = isGeofenceOpen;
        this.isGeofenceClose = isGeofenceClose;
        this.geofenceOpenUponEntry = geofenceOpenUponEntry;
        this.geofenceCloseUponEntry = geofenceCloseUponEntry;
    }

    public int getGeofenceID() {
        return geofenceID;
    }

    public void setGeofenceID(int geofenceID) {
        this.geofenceID = geofenceID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public String getName() {
        return name;
    }

    public double getGeofenceOpenMile() {
        return geofenceOpenMile;
    }

    public double getGeofenceCloseMile() {
        return geofenceCloseMile;
    }

    public int getIsGeofenceOpen() {
        return isGeofenceOpen;
    }

    public int getIsGeofenceClose() {
        return isGeofenceClose;
    }

    public String getGeofenceOpenUponEntry() {
        return geofenceOpenUponEntry;
    }

    public String getGeofenceCloseUponEntry() {
        return geofenceCloseUponEntry;
    }
}
