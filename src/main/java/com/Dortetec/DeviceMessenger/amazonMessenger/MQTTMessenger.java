package com.Dortetec.DeviceMessenger.amazonMessenger;

// Only named as a type (IoTHandler keeps a field of it); nothing calls a member of it.
public interface MQTTMessenger {
}
