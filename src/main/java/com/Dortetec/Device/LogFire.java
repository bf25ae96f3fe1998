package com.Dortetec.Device;

/**
 * A "Log Fire" device on the device cloud. Its burner level is kept by LogFireDB beside the
 * device's row.
 */
public class LogFire extends Device {
    private int burnerLevel;

    public LogFire(int id, Device device) {
        super(device);
    }

    public int getBurnerLevel() {
        return burnerLevel;
    }

    public void setBurnerLevel(int burnerLevel) {
        this.burnerLevel = burnerLevel;
    }

    /** Reached over the device cloud when its cloud setting is "On". */
    @Override
    public boolean isCloudConnected() {
        return "On".equals(getIsCloudConnected());
    }
}
