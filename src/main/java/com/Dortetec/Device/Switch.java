package com.Dortetec.Device;

/**
 * A "Switch" device: the stored fields only, with Device's default behaviour.
 */
public class Switch extends Device {

    public Switch(int id, Device device) {
        super(device);
    }
}
