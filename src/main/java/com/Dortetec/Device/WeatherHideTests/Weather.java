package com.Dortetec.Device.WeatherHideTests;

import android.content.Context;

import com.Dortetec.Device.Device;
import com.Dortetec.Zone;
import com.Network.MyVolley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvoto.db.DeviceDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The zone's "Weather" device. Its state holds the last weather answer (JSON, temperature in
 * Fahrenheit), or UNAVAILABLE when the service did not answer.
 */
public class Weather extends Device {
    public static final String UNAVAILABLE = "N/A";
    /**
     * Ends with '?' so the query parameters can follow it directly; API_KEY begins with '&'.
     */
    private static final String BASE_URL = "https://api.openweathermap.org/data/2.5/weather?";
    private static final String API_KEY = "&appid=YOUR_API_KEY";

    public Weather(Device device) {
        super(device);
    }

    /**
     * Asks the weather service for the zone's coordinates in imperial units.
     */
    public void updateWeather(Context context, Zone zone, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        String url = BASE_URL + "lat=" + zone.getLatitude() + "&lon=" + zone.getLongitude() + "&units=imperial" + API_KEY;
        MyVolley.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    public void saveWeather(Context context, String json) {
        setState(json);
        DeviceDB deviceDB = new DeviceDB(context);
        deviceDB.open();
        deviceDB.updateDeviceState(getDeviceID(), json);
        deviceDB.close();
    }

    public void saveUnavailableInfo(Context context) {
        saveWeather(context, UNAVAILABLE);
    }

    /**
     * Rounded to a whole degree, e.g. 72.6 gives "73"; UNAVAILABLE when no answer is kept.
     */
    public String getWeatherFahrenheit() {
        try {
            return String.valueOf(Math.round(getTemperature()));
        } catch (JSONException e) {
            return UNAVAILABLE;
        }
    }

    public String getWeatherDegree() {
        try {
            return String.valueOf(Math.round((getTemperature() - 32) / 1.8));
        } catch (JSONException e) {
            return UNAVAILABLE;
        }
    }

    private double getTemperature() throws JSONException {
        return new JSONObject(getState()).getJSONObject("main").getDouble("temp");
    }
}
