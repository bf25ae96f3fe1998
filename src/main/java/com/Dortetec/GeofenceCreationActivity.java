/*
 * Lists the geofences stored for the device in the "selected_dev" extra and saves the form, either
 * as a new geofence or, when a "GeoFence" extra is given, as an update of that one. Each onResume
 * reloads the list from GeoFenceDB into the list the adapter holds, so the grid follows the
 * database. In edit mode the form starts filled from the extra and saving closes the screen; in
 * add mode saving reloads the list and the screen stays open.
 */
package com.Dortetec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dortetec.Device.Device;
import com.torvoto.adapters.GeoFenceAdapter;
import com.torvoto.db.GeoFenceDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the geofences of the "selected_dev" extra and adds one, or edits the "GeoFence" extra
 * (started so by GeoFenceAdapter's edit button).
 */
public class GeofenceCreationActivity extends Activity {
    private Device selected_dev;
    /**
     * Null in add mode; when set, its id makes a save an update instead of an insert.
     */
    private GeoFence editedFence;
    /**
     * The adapter is built on this very list, so loadGeofences refills it in place rather than
     * replacing it.
     */
    private List<GeoFence> fences = new ArrayList<>();
    private GeoFenceAdapter geoFenceAdapter;
    private EditText channelField, openMilesField, closeMilesField;
    private CheckBox openEnabled, closeEnabled;
    private Spinner openTrigger, closeTrigger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_creation);
        selected_dev = (Device) getIntent().getSerializableExtra("selected_dev");
        editedFence = (GeoFence) getIntent().getSerializableExtra("GeoFence");
        ((TextView) findViewById(R.id.geofenceDeviceName)).setText(selected_dev.getDescription());
        channelField = findViewById(R.id.geofenceChannel);
        openMilesField = findViewById(R.id.geofenceOpenMiles);
        closeMilesField = findViewById(R.id.geofenceCloseMiles);
        openEnabled = findViewById(R.id.geofenceOpenEnabled);
        closeEnabled = findViewById(R.id.geofenceCloseEnabled);
        openTrigger = findViewById(R.id.geofenceOpenTrigger);
        closeTrigger = findViewById(R.id.geofenceCloseTrigger);

        geoFenceAdapter = new GeoFenceAdapter(this, fences);
        ((GridView) findViewById(R.id.geofenceList)).setAdapter(geoFenceAdapter);

        if (editedFence != null) {
            // "d" is the name of a geofence for no particular channel.
            channelField.setText(editedFence.getName().equals("d") ? "" : editedFence.getName());
            openEnabled.setChecked(editedFence.getIsGeofenceOpen() == 1);
            closeEnabled.setChecked(editedFence.getIsGeofenceClose() == 1);
            openMilesField.setText(String.valueOf(editedFence.getGeofenceOpenMile()));
            closeMilesField.setText(String.valueOf(editedFence.getGeofenceCloseMile()));
            // Index 1 is chosen only for "Upon Exit"; any other stored text selects index 0.
            // Saving writes the selected item's text back.
            openTrigger.setSelection("Upon Exit".equals(editedFence.getGeofenceOpenUponEntry()) ? 1 : 0);
            closeTrigger.setSelection("Upon Exit".equals(editedFence.getGeofenceCloseUponEntry()) ? 1 : 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGeofences();
    }

    private void loadGeofences() {
        GeoFenceDB geoFenceDB = new GeoFenceDB(this);
        geoFenceDB.open();
        // Cleared first so that each resume or save does not list the geofences twice.
        fences.clear();
        fences.addAll(geoFenceDB.getAllGeofences(selected_dev.getDeviceID()));
        geoFenceDB.close();
        geoFenceAdapter.notifyDataSetChanged();
    }

    public void saveGeofenceOnClick(View view) {
        String channel = channelField.getText().toString().trim();
        // An empty channel is stored as "d", and each checkbox becomes 1 when checked and 0
        // otherwise.
        GeoFence fence = new GeoFence(selected_dev.getDeviceID(), channel.isEmpty() ? "d" : channel,
                toDouble(openMilesField), toDouble(closeMilesField),
                openEnabled.isChecked() ? 1 : 0, closeEnabled.isChecked() ? 1 : 0,
                openTrigger.getSelectedItem().toString(), closeTrigger.getSelectedItem().toString());
        GeoFenceDB geoFenceDB = new GeoFenceDB(this);
        geoFenceDB.open();
        if (editedFence == null) {
            geoFenceDB.insertGeoFence(fence);
        } else {
            // Copies the edited geofence's id so the update goes to its row; without it the new
            // object would keep -1.
            fence.setGeofenceID(editedFence.getGeofenceID());
            geoFenceDB.updateGeoFence(fence);
        }
        geoFenceDB.close();
        if (editedFence != null) {
            // Back to the list this edit was opened from; it reloads when resumed.
            finish();
        } else {
            // In add mode the screen stays open, and the reload shows the geofence just saved.
            loadGeofences();
        }
    }

    private static double toDouble(EditText field) {
        String text = field.getText().toString().trim();
        // Surrounding spaces are trimmed, e.g. " 2.5 " gives 2.5, and an empty field gives 0.
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }
}
