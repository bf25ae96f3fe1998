/*
 * Edits an existing zone or creates a new one. onCreate fills the four fields from the passed
 * zone, if there is one. saveZoneOnClick, the click handler, checks the name, writes the zone
 * through ZoneDB and returns to ZonesActivity. The zone field is the mode switch: null means
 * insert a new zone, non-null means update that object in place.
 */
package com.Dortetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dortetec.Device.Device;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

/**
 * Creates a zone, or edits the one passed as the "Zone" extra, and goes back to the zones screen.
 * A new zone also gets its Weather device, which holds the zone's outside temperature.
 */
public class ZoneCreationActivity extends Activity {
    private Zone zone;
    private EditText nameField, locationField, latitudeField, longitudeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_creation);
        nameField = findViewById(R.id.zoneCreationName);
        locationField = findViewById(R.id.zoneCreationLocation);
        latitudeField = findViewById(R.id.zoneCreationLatitude);
        longitudeField = findViewById(R.id.zoneCreationLongitude);

        // Null when the extra is absent, which leaves the screen in create mode. The cast works
        // because Zone is Serializable.
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        if (zone != null) {
            ((TextView) findViewById(R.id.zoneCreationTitle)).setText(R.string.zone_creation_edit_title);
            nameField.setText(zone.getName());
            locationField.setText(zone.getLocation());
            latitudeField.setText(String.valueOf(zone.getLatitude()));
            longitudeField.setText(String.valueOf(zone.getLongitude()));
        }
    }

    public void saveZoneOnClick(View view) {
        String name = nameField.getText().toString().trim();
        // The name is checked after trim, so a name of only spaces is rejected and nothing is
        // written.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.zone_creation_empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        String location = locationField.getText().toString().trim();
        double latitude = toDouble(latitudeField), longitude = toDouble(longitudeField);

        ZoneDB zoneDB = new ZoneDB(this);
        zoneDB.open();
        // ZoneDB is closed before addWeatherDevice opens DeviceDB. The device then takes the
        // zone's ID as it stands after insertZone.
        if (zone == null) {
            zone = new Zone(name, location, latitude, longitude);
            zoneDB.insertZone(zone);
            zoneDB.close();
            addWeatherDevice(zone);
        } else {
            zone.setName(name);
            zone.setLocation(location);
            zone.setLatitude(latitude);
            zone.setLongitude(longitude);
            zoneDB.updateZone(zone);
            zoneDB.close();
        }

        // ZonesActivity reads the zones only when created, so it is started afresh.
        Intent intent = new Intent(this, ZonesActivity.class);
        // With CLEAR_TOP, anything above an existing ZonesActivity in the task is cleared, so Back
        // does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void addWeatherDevice(Zone newZone) {
        // Each new zone gets one such device. All four constructor arguments and the description
        // are the same literal, and the address is fixed to "Unknown".
        Device weather = new Device("Weather", "Weather", "Weather", "Weather");
        weather.setZoneID(newZone.getZoneID());
        weather.setDeviceAddress("Unknown");
        weather.setDescription("Weather");
        DeviceDB deviceDB = new DeviceDB(this);
        deviceDB.open();
        deviceDB.insertDevice(weather);
        deviceDB.close();
    }

    /**
     * Empty or blank text gives 0. Other text goes to Double.parseDouble after trim, so " 45.5 "
     * becomes 45.5.
     */
    private static double toDouble(EditText field) {
        String text = field.getText().toString().trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }
}
