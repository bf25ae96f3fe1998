package com.Dortetec.Device.Thermostat;

import com.Dortetec.Device.Device;

/**
 * A "Thermostat" device: the stored fields only, with Device's default behaviour.
 */
public class Thermostat extends Device {

    public Thermostat(Device device) {
        super(device);
    }
}
