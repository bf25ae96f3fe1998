package com.torvoto.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dortetec.R;
import com.Dortetec.Zone;

import java.util.List;

/**
 * Description: Used for binding the zone items to the specified view, so that to show it
 * in the list view.
 *
 */
public class ZoneAdapter extends BaseAdapter {
    //The data source that the adapter will be handling
    private Context mContext;
    private List<Zone> mItems;

    //Class constructor to bind the data source
    public ZoneAdapter(Context mContext, List<Zone> mItems) {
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
        // The position doubles as the item id.
        return i;
    }

    /**
     * This method returns the view at the specified position, showing the zone's name
     * and location.
     *
     * @param position a position
     * @param view a view
     * @param viewGroup a viewGroup
     * @return the view at the specified index
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled views are reused. A new cell is inflated with the parent's layout params but
        // not attached to it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.zone_grid_item, viewGroup, false);
        }

        Zone zone = mItems.get(position);

        TextView zoneAdapterSet = view.findViewById(R.id.zoneName);

        zoneAdapterSet.setText(zone.getName());
        //font family
        Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        // The font is created from assets on each call to getView.
        zoneAdapterSet.setTypeface(myFont);

        TextView locationAdapterSet = view.findViewById(R.id.zoneLocationField);
        locationAdapterSet.setText(zone.getLocation());

        return view;
    }
}
