/*
 * Holds a zone's name, free-text location and latitude and longitude as a plain mutable value
 * object. It is Serializable so a whole Zone can travel as an Intent extra, which
 * ZoneCreationActivity reads back with getSerializableExtra. No setter checks its input, so any
 * string, null or coordinate is stored as given.
 */
package com.Dortetec;

import java.io.Serializable;

/**
 * A place that groups devices, stored in ZoneDB. Its coordinates are the ones the weather is
 * asked for. zoneID stays -1 until the zone is saved.
 */
public class Zone implements Serializable {
    /**
     * -1 marks an unsaved zone. ZoneCreationActivity copies whatever this holds after insertZone
     * into the new Weather device.
     */
    private int zoneID = -1;
    private String name;
    private String location;
    /**
     * ZoneCreationActivity stores 0 for an empty field, so 0 can stand for a value that was never
     * typed.
     */
    private double latitude;
    private double longitude;

    public Zone(String name, String location, double latitude, double longitude) {
        this.name = name;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getZoneID() {
        return zoneID;
    }

    public void setZoneID(int zoneID) {
        this.zoneID = zoneID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Lists every field, including the -1 of a zone that has not been saved.
        return "Zone{" +
                "zoneID=" + zoneID +
                ", name='" + name + '\'' +
                ", location='" + location + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
