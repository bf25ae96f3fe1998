/*
 * Adapter that lists the devices of one zone. Each row gets a fold-out detail panel, a delete
 * button and weather text. getView inflates a new row every time and lets the Device fill its own
 * fields through showInAdapter. Delete removes the device through DeviceDB, reloads the zone's
 * devices into the caller's list in place, and redraws. getWeatherData asks OpenWeatherMap through
 * the shared Volley queue, using the zone's coordinates. It keeps the answer in fields that every
 * row shows, so all rows display the same weather.
 */
package com.torvoto.adapters;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Dortetec.Zone;
import com.Dortetec.ZoneContentsActivity;
import com.Network.MyVolley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torvoto.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Holds the result of the last reload from the database after a delete; mItems is what the
     * adapter actually shows.
     */
    private List<Device> devices = new ArrayList<>();
    private final DeviceListAdapter adapter;
    /**
     * Latest weather values, shared by every row; null until the first successful response.
     */
    private String temp;
    private String city;
    private String description;
    private static String API_KEY = "&appid=YOUR_API_KEY";
    /**
     * Query parameters lat, lon, units and the key are appended in getWeatherData.
     */
    private static String BASE_URL = "https://api.openweathermap.org/data/2.5/weather?";
    /**
     * Overwritten by each getView call with that row's content view, so it only refers to the last
     * bound row.
     */
    private RelativeLayout detailContent;
    private Context mContext;
    private ZoneContentsActivity mActivity;
    /**
     * The caller's list; it is modified in place on delete so the caller's reference sees the same
     * contents.
     */
    private ArrayList<Device> mItems;
    private DeviceDB deviceDB;
    /**
     * Supplies the ID for reloading devices after a delete and the coordinates for the weather
     * request.
     */
    private Zone zone;

    public DeviceListAdapter(ZoneContentsActivity mActivity, Context mContext, ArrayList<Device> mItems, Zone zone) {
        Log.e("DeviceListAdapter", "DeviceListAdapter");
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mItems = mItems;
        this.zone = zone;
        this.adapter = this;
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
        // The ID is the position, so it changes when a row above is deleted.
        return i;
    }

    View.OnClickListener deleteDevice_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the row index that getView stored when the row was bound.
            int position = (Integer) v.getTag();

            System.out.println("SSS " + "Trying to delete device...num=" + position);

            if (position >= 0) {
                //Get the device object.
                Device item = mItems.get(position);
                // A new DeviceDB is opened for each click and closed only after the reload has
                // finished.
                deviceDB = new DeviceDB(mContext);
                deviceDB.open();
                deviceDB.deleteDevice(item);
                // clear then addAll replaces the contents but keeps the same list object that the
                // caller and the adapter share.
                mItems.clear();
                devices = deviceDB.getAllDevicesWithoutWeatherByZone(zone.getZoneID());
                mItems.addAll(devices);
                deviceDB.close();
                // The redraw calls getView for each visible row, which also sends new weather
                // requests.
                notifyDataSetChanged();
            }
        }
    };

    View.OnClickListener controller_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            if (position > 0) {
                Device p = mItems.get(position);
            }
        }
    };

    /**
     * Replaces the device without notifying, so the list is not redrawn until notifyDataSetChanged
     * is called.
     */
    public void setItem(int i, Device device) {
        mItems.set(i, device);
    }

    /**
     * Description: Overriding the getView method of BaseAdapter to style the View
     * This shows the data.
     *
     * @param i position
     * @param view convertView
     * @param viewGroup parent
     * @return a view to render the list of devices
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Device device = mItems.get(i);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call builds a new row; with a null parent, the root
        // layout parameters from the XML are not applied.
        View v = inflater.inflate(R.layout.device_list_item_new, null);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        TextView deleteBt = v.findViewById(R.id.tvDelete);

        ImageView progressBar = v.findViewById(R.id.info_list);
        detailContent = v.findViewById(R.id.cell_content_view);

        ImageView btnFold = v.findViewById(R.id.btn_fold);


        RelativeLayout cell_title_view = v.findViewById(R.id.cell_title_view);
        cell_title_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Here v is the clicked title view, not the row root, so the lookups below search
                // its descendants.
                Log.e("cell_title_view", "onClick");

                // A GONE panel is shown and slides down over 1300 ms; a VISIBLE one slides up and
                // is set to GONE later.
                if (v.findViewById(R.id.cell_content_view).getVisibility() == View.GONE) {
                    Log.e("detailContent ", "GONE");
                    btnFold.setImageResource(R.drawable.ic_baseline_arrow_drop_up_24);
                    v.findViewById(R.id.cell_content_view).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInDown).duration(1300).repeat(0).playOn(v.findViewById(R.id.cell_content_view));
                } else if (v.findViewById(R.id.cell_content_view).getVisibility() == View.VISIBLE) {
                    Log.e("detailContent ", "VISIBLE");
                    btnFold.setImageResource(R.drawable.ic_baseline_arrow_drop_down_24);
                    YoYo.with(Techniques.SlideOutUp).duration(1300).repeat(0).playOn(v.findViewById(R.id.cell_content_view));

                    // Waits 1000 ms before setting GONE, so the slide-up can play on a view that
                    // is still visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnFold.setImageResource(R.drawable.ic_baseline_arrow_drop_down_24);
                            v.findViewById(R.id.cell_content_view).setVisibility(View.GONE);
                        }
                    }, 1000);

                }
            }
        });

        // Row indexes are stored as tags so that one listener instance can serve every row.
        progressBar.setTag(i);
        progressBar.setOnClickListener(controller_clicked);
        deleteBt.setTag(i);
        deleteBt.setOnClickListener(deleteDevice_clicked);
        // The device binds its own fields into the row before the weather fields are set.
        device.showInAdapter(mContext, v);
        // The request is asynchronous. The texts below show city, description and temp from
        // whichever response last finished, which stay null until one arrives; its arrival
        // redraws the rows.
        getWeatherData();
        TextView tvcity = v.findViewById(R.id.city);
        TextView tvweather = v.findViewById(R.id.weather);
        TextView tvtemp = v.findViewById(R.id.temperature);
        tvcity.setText(city);
        tvweather.setText(description);
        tvtemp.setText(temp);
        return v;
    }

    /**
     *
     *  fetch the weather information based on latitude and longitude from the api call
     *  if success will get JSONObject object as response else error response with maybe networks issues
     */
    public void getWeatherData() {

        // With lat 40.7 and lon -74.0 this gives BASE_URL plus "lat=40.7&lon=-74.0&units=imperial"
        // and then API_KEY, which brings its own "&appid=" separator; imperial units give the
        // temperature in Fahrenheit.
        String URL = BASE_URL + "lat=" + zone.getLatitude() + "&lon=" + zone.getLongitude() + "&units=imperial" + API_KEY;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key throws JSONException. Fields already assigned before
                            // the throw keep their new values, and no redraw follows.
                            JSONObject main = response.getJSONObject("main");
                            // "weather" is an JSONArray in JSONObject response
                            JSONArray weatherArray = response.getJSONArray("weather");
                            // and "weather"[0] is an index 0 of "weather" JSONArraay an its JSONObject
                            JSONObject weather = weatherArray.getJSONObject(0);
                            // Snapshot of the values shown now; before any response it reads
                            // "nullnullnull", so the first real answer differs and redraws.
                            String shown = city + description + temp;
                            // Rounded to a whole degree, for example 71.6 becomes "72".
                            temp = String.valueOf(Math.round(main.getDouble("temp")));
                            description = weather.getString("description");
                            city = response.getString("name");
                            // Redraws the rows when the weather changed; the redraw asks again,
                            // and an unchanged answer ends it there.
                            if (!shown.equals(city + description + temp)) {
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Log.e("getWeatherData ", "JSONException");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only logs; the fields keep their previous values, so rows still
                // show the last weather or nothing.
                Log.e("getWeatherData ", "onErrorResponse " + volleyError.toString());
            }
        });

        // The app's one request queue.
        MyVolley.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
