/*
 * Adapter that binds a device's geofences into recycled grid rows. Each row shows the open and
 * close distances in miles, a channel label unless the name is "d", and an entry or exit icon for
 * each enabled action; a disabled action's section is hidden. The delete and edit listeners find
 * the geofence through the row index in the clicked view's tag. Both also read the field item,
 * which getView sets to the row it bound last. Delete reloads geofences for that device, and edit
 * opens GeofenceCreationActivity with the device and geofence as extras.
 */
package com.torvoto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dortetec.Device.Device;
import com.Dortetec.GeoFence;
import com.Dortetec.GeofenceCreationActivity;
import com.Dortetec.R;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.GeoFenceDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeoFenceAdapter extends BaseAdapter {
    /**
     * Holds the last list loaded from GeoFenceDB after a delete.
     */
    private List<GeoFence> GeoFences = new ArrayList<>();
    private GeoFenceDB geoFenceDB;
    private Context mContext;
    /**
     * The caller's list, cleared and refilled in place on delete.
     */
    private List<GeoFence> mItems;
    /**
     * Set by every getView call to the geofence of the row just bound; both click listeners read
     * its device ID.
     */
    GeoFence item;

    public GeoFenceAdapter(Context mContext, List<GeoFence> mItems) {
        this.mContext = mContext;
        this.mItems = mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // handles the logic to delete geofence from db
    View.OnClickListener deleteGeofence_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The row index that getView stored when the row was bound.
            int position = (Integer) v.getTag();

            if (position >= 0) {
                //Get the geofence object.
                GeoFence fence = mItems.get(position);
                geoFenceDB = new GeoFenceDB(mContext);
                geoFenceDB.open();
                geoFenceDB.deleteGeoFence(mItems.get(position));
                mItems.clear();
                // The reload uses the device ID of item, the most recently bound row, rather than
                // that of the deleted geofence.
                GeoFences = geoFenceDB.getAllGeofences(item.getDeviceID());
                // Refilling the same list object keeps the caller's reference and the adapter in
                // step.
                mItems.addAll(GeoFences);
                geoFenceDB.close();
                notifyDataSetChanged();
            }
        }
    };

    // opens the geofence editor for the selected geofence
    View.OnClickListener editGeofence_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag();

            if (position >= 0) {
                // Opened and closed around a single lookup of the device that owns the geofence.
                DeviceDB deviceDB = new DeviceDB(mContext);
                deviceDB.open();
                Log.d("asdsa", String.valueOf(item.getDeviceID()));
                Device device = deviceDB.getDevice(item.getDeviceID());
                deviceDB.close();
                Intent ii = new Intent(mContext, GeofenceCreationActivity.class);
                ii.putExtra("selected_dev", device);
                // The cast requires GeoFence to implement Serializable at run time, or it throws
                // ClassCastException.
                ii.putExtra("GeoFence", (Serializable) mItems.get(position));
                mContext.startActivity(ii);

            }
        }
    };

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled, so every branch below sets visibility and height in both directions
        // to clear what an earlier row left behind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.geofence_grid_item, viewGroup, false);
        }

        TextView deleteGeofence = view.findViewById(R.id.geofenceDelete);
        // The tag is refreshed on every bind because a recycled view still carries its old row
        // index.
        deleteGeofence.setTag(i);
        deleteGeofence.setOnClickListener(deleteGeofence_clicked);


        TextView editGeofence = view.findViewById(R.id.geofenceEdit);
        editGeofence.setTag(i);
        editGeofence.setOnClickListener(editGeofence_clicked);

        LinearLayout LLOpen = view.findViewById(R.id.geofenceOpenLayout);
        LinearLayout LLClose = view.findViewById(R.id.geofenceCloseLayout);


        item = mItems.get(i);

        TextView geofenceOpenMileTV = view.findViewById(R.id.geofenceOpenMile);
        // Shows the stored distance followed by " Miles".
        geofenceOpenMileTV.setText(item.getGeofenceOpenMile() + " Miles");
        System.out.println(item.getName() + "abc");
        // A name of "d" hides the channel label and gives the label back its own height. Any
        // other name is shown as "CH <name>" and sets the label height to 90 px. The name must not
        // be null.
        if (!item.getName().equals("d")) {
            TextView GeoFenceOpen = view.findViewById(R.id.geofenceOpen);
            // Layout heights are in pixels, so 90 is not scaled for screen density.
            GeoFenceOpen.getLayoutParams().height = 90;
            TextView TVGeofenceDevice = view.findViewById(R.id.geofenceDeviceChannelOpen);
            TVGeofenceDevice.setVisibility(view.VISIBLE);
            TVGeofenceDevice.setText("CH " + item.getName());
        } else {
            // Resets the height so a recycled row that had a channel label does not keep 90 px.
            view.findViewById(R.id.geofenceOpen).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            TextView TVGeofenceDevice = view.findViewById(R.id.geofenceDeviceChannelOpen);
            TVGeofenceDevice.setVisibility(view.GONE);

        }

        TextView geofenceCloseMileTV = view.findViewById(R.id.geofenceCloseMile);
        geofenceCloseMileTV.setText(item.getGeofenceCloseMile() + " Miles");
        // Applies the same name rule to the close section's channel label.
        if (!item.getName().equals("d")) {
            TextView GeoFenceClose = view.findViewById(R.id.geofenceClose);
            GeoFenceClose.getLayoutParams().height = 90;
            TextView TVGeofenceDevice = view.findViewById(R.id.geofenceDeviceChannelClose);
            TVGeofenceDevice.setVisibility(view.VISIBLE);
            TVGeofenceDevice.setText("CH " + item.getName());
        } else {
            view.findViewById(R.id.geofenceClose).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            TextView TVGeofenceDevice = view.findViewById(R.id.geofenceDeviceChannelClose);
            TVGeofenceDevice.setVisibility(view.GONE);

        }

        // The open section is shown only when the flag is exactly 1; any other value hides it.
        if (item.getIsGeofenceOpen() == 1) {
            LLOpen.setVisibility(view.VISIBLE);
            ImageView imageOpen = view.findViewById(R.id.imageView1);

            // The icon is chosen by exact text; any other text leaves the image unchanged, and
            // null text throws NullPointerException.
            if (item.getGeofenceOpenUponEntry().equals("Upon Entry")) {
                imageOpen.setImageResource(R.drawable.upon_entry);

            } else if (item.getGeofenceOpenUponEntry().equals("Upon Exit")) {
                imageOpen.setImageResource(R.drawable.upon_exit);

            }

        } else {
            LLOpen.setVisibility(view.GONE);
        }

        // Same rule as the open section: shown only when the flag equals 1.
        if (item.getIsGeofenceClose() == 1) {
            LLClose.setVisibility(view.VISIBLE);
            ImageView imageClose = view.findViewById(R.id.imageView2);

            if (item.getGeofenceCloseUponEntry().equals("Upon Entry")) {
                imageClose.setImageResource(R.drawable.upon_entry);

            } else if (item.getGeofenceCloseUponEntry().equals("Upon Exit")) {
                imageClose.setImageResource(R.drawable.upon_exit);

            }

        } else {
            LLClose.setVisibility(view.GONE);
        }


        // The font is loaded from assets again on every bind, for both distance labels.
        Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        geofenceOpenMileTV.setTypeface(myFont);
        geofenceCloseMileTV.setTypeface(myFont);
        return view;
    }


}
