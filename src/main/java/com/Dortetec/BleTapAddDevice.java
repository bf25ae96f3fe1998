package com.Dortetec;

import android.os.Bundle;

/**
 * The add-device screen for a remote found by TapNGoActivity's scan: the form comes filled with
 * the "DeviceName" and "DeviceAddress" extras.
 */
public class BleTapAddDevice extends AddDeviceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameField.setText(getIntent().getStringExtra("DeviceName"));
        addressField.setText(getIntent().getStringExtra("DeviceAddress"));
    }
}
