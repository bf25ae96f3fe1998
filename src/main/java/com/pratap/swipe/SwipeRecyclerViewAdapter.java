/*
 * Adapter over a List<Zone> it keeps by reference. getItemCount and onBindViewHolder read the list
 * as it is at each call, so the owner must call the notify methods after changing it. Each row
 * inflates swipe_row_item, and ZoneViewHolder caches the swipeZoneName TextView so binding only
 * sets text.
 */
package com.pratap.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dortetec.R;
import com.Dortetec.Zone;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * Shows the name of each zone in a RecyclerView row (swipe_row_item).
 */
public class SwipeRecyclerViewAdapter extends RecyclerView.Adapter<SwipeRecyclerViewAdapter.ZoneViewHolder> {
    private Context mContext;
    private List<Zone> mZones;
    // How many rows may be swiped open at once; kept as given, rows here have no swipe layer.
    private Attributes.Mode mode;

    public SwipeRecyclerViewAdapter(Context context, List<Zone> zones) {
        this.mContext = context;
        this.mZones = zones;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.swipe_row_item, parent, false);
        return new ZoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ZoneViewHolder holder, int position) {
        // A null name shows as empty text.
        holder.zoneName.setText(mZones.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mZones.size();
    }

    static class ZoneViewHolder extends RecyclerView.ViewHolder {
        TextView zoneName;

        ZoneViewHolder(View itemView) {
            super(itemView);
            zoneName = itemView.findViewById(R.id.swipeZoneName);
        }
    }
}
