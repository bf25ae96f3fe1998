package com.Dortetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Dortetec.Device.Device;
import com.torvoto.db.DeviceDB;

/**
 * Adds a device to the zone passed as the "Zone" extra from its name (such as BND-S1234), Bluetooth
 * address and nickname, then shows the zone's devices again. BleTapAddDevice fills the form from a scan.
 */
public class AddDeviceActivity extends Activity {
    protected Zone zone;
    protected EditText nameField, addressField, descriptionField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        nameField = findViewById(R.id.addDeviceName);
        addressField = findViewById(R.id.addDeviceAddress);
        descriptionField = findViewById(R.id.addDeviceDescription);
    }

    public void saveDeviceOnClick(View view) {
        String name = nameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.add_device_empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (address.isEmpty()) {
            Toast.makeText(this, R.string.add_device_empty_address, Toast.LENGTH_SHORT).show();
            return;
        }
        String description = descriptionField.getText().toString().trim();

        // The remotes' commands are sent as Becker make (BlindCmdGson); the model is the JSON type.
        Device device = new Device("Becker", name, Device.decideTypeByName(name), Device.decideJsonTypeByName(name));
        device.setZoneID(zone.getZoneID());
        device.setDeviceAddress(address);
        device.setDescription(description.isEmpty() ? name : description);
        DeviceDB deviceDB = new DeviceDB(this);
        deviceDB.open();
        deviceDB.insertDevice(device);
        deviceDB.close();

        // ZoneContentsActivity reads its devices only when created, so it is started afresh.
        Intent intent = new Intent(this, ZoneContentsActivity.class);
        intent.putExtra("Zone", zone);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
