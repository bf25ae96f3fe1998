package com.Dortetec.Device;

/**
 * A "Toggle Momentary" device: the stored fields only, with Device's default behaviour.
 */
public class ToggleMomentary extends Device {

    public ToggleMomentary(Device device) {
        super(device);
    }
}
