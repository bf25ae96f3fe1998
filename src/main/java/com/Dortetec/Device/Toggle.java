package com.Dortetec.Device;

/**
 * A "Toggle" device: the stored fields only, with Device's default behaviour.
 */
public class Toggle extends Device {

    public Toggle(Device device) {
        super(device);
    }
}
