/*
 * Base model for a device. It holds identity, connection, battery and channel fields, and it maps
 * a device name to a type, a JSON type and a battery label through regex tables. It also draws
 * itself into a list row. toChildrenType turns a base instance into the subclass that matches its
 * type string. The schedule and task hooks here only log or return placeholders. For BLE work,
 * deviceViewAsyncTask or onGridClickAsynctask first store the context, the BleInstrDoer worker and
 * the completion listener; bleBattCheckSteps then hands this object to the worker as the step
 * listener, and batteryCheck reports the level. reserializable clears the view, context, worker
 * and listener references.
 */
package com.Dortetec.Device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.CONFIG;
import com.Dortetec.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.Dortetec.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.Dortetec.Device.Blind.Blind;
import com.Dortetec.Device.Blind.BlindMultiChannel;
import com.Dortetec.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.Dortetec.Device.Thermostat.Thermostat;
import com.Dortetec.Device.WeatherHideTests.Weather;
import com.Dortetec.R;
import com.Dortetec.Zone;
import com.Dortetec.ZoneContentsActivity;
import com.torvoto.ViewHelper.CustomFontsLoader;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class Device implements Serializable, DeviceInterface, BleTaskStepCompleteListener {
    private static final String TAG = "Device";
    /**
     * Each key below is a regex matched with String.matches, so it must cover the whole name. Keys
     * are tried in the order put. Where two keys overlap, as "BEC-([DEFU].*)" and "BEC-(.*)" do,
     * the first key put decides.
     */
    private static HashMap<String, String> attributes = new LinkedHashMap<>();
    /**
     * Keys are matched against the whole name, like attributes, but this is a plain HashMap, so
     * they are tried in no set order. Each BEC- key fixes one letter after the dash, so at most
     * one of them can match a name, e.g. 'BEC-D7' gives Somfy4Channel.
     */
    private static HashMap<String, String> nameToTypeinJson;
    /**
     * Battery labels for the low-battery dialog, picked by decideBattTypeByName; the 'default'
     * entry is looked up directly by key when no pattern matches.
     */
    private static HashMap<String, String> nameToBatteryType;
    /**
     * Whole-name regex; the trailing '.*' lets it match any name that starts with the prefix.
     */
    public static String WIFI_DEVICE_ID_PATTERN = "iGloo.*";
    /**
     * Type names compared as whole strings, including 'Unknown', which decideTypeByName returns
     * when no pattern fits.
     */
    public static HashSet<String> NoBluetoohSupDev = new HashSet<>();
    /**
     * Whole-name regexes tried by isDeviceUsingNSD; 'set_me_up' has no wildcard, so only that
     * exact name matches.
     */
    public static ArrayList<String> NSD_SERVICE_NAME_PATTERNS = new ArrayList<>();

    static {
        // 'BEC-D12' matches here and becomes Blind MultiChannel, while 'BEC-T12' fails the [DEFU]
        // class and is caught later by 'BEC-[T].*' as Blind.
        attributes.put("BEC-([DEFU].*)", "Blind MultiChannel");
        attributes.put("BND-[M].*", "Blind MultiChannel");
        attributes.put("BND-[G].*", "Blind MultiChannel");
        attributes.put("BND-[L].*", "Blind MultiChannel");

        // Because matches covers the whole name, 'HUB-.*' does not match 'WiFi_HUB-...' names;
        // those need the second key.
        attributes.put("HUB-.*", "Hub");
        attributes.put("WiFi_HUB-.*", "Hub");

        // Any 'BEC-' name whose letter is not D, E, F or U ends up as Blind, e.g. 'BEC-A3' through
        // 'BEC-(.*)'.
        attributes.put("BEC-[T].*", "Blind");
        attributes.put("BEC-(.*)", "Blind");
        attributes.put("BND-[S].*", "Blind");
        attributes.put("BND-[A].*", "Blind");
        attributes.put("BND-[X].*", "Blind");
    }

    static {
        nameToTypeinJson = new HashMap<>();
        nameToTypeinJson.put("BEC-A.*", "Somfy1Channel");
        nameToTypeinJson.put("BEC-T.*", "Tube1Channel");
        nameToTypeinJson.put("BEC-B.*", "Becker2Channel");
        nameToTypeinJson.put("BEC-C.*", "Becker3Channel");
        nameToTypeinJson.put("BEC-D.*", "Somfy4Channel");
        nameToTypeinJson.put("BEC-U.*", "Viva4Channel");
        nameToTypeinJson.put("BEC-E.*", "Becker5Channel");
        nameToTypeinJson.put("BEC-F.*", "Becker6Channel");
        nameToTypeinJson.put("BEC-M.*", "Matura1Channel");
        nameToTypeinJson.put("BND-.*", "SpettMann");

        nameToTypeinJson.put("HUB-.*", "HUB");
        nameToTypeinJson.put("WiFi_HUB-.*", "HUB");
        nameToTypeinJson.put("generic", "GenericRemote");
    }

    static {
        // Tried in the order put, so "BEC-[UT].*" and "BEC-[ED].*" come before "BEC-.*".
        nameToBatteryType = new LinkedHashMap<>();
        // Example: 'BEC-T5' gives CR 2032, 'BEC-E1' gives CR 2430 here, and 'BEC-A1' also gets CR
        // 2430 through 'BEC-.*'.
        nameToBatteryType.put("BEC-[UT].*", "A CR 2032 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-[ED].*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BND-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("H&G-.*", "3 x AAA BATTERIES");
        // Only read by key; as a pattern it would match nothing but the literal name 'default'.
        nameToBatteryType.put("default", "NEW BATTERIES");
    }

    static {
        NoBluetoohSupDev.add("Weather");
        NoBluetoohSupDev.add("Thermostat_wifi_only");
        NoBluetoohSupDev.add("Demo");
        NoBluetoohSupDev.add("Unknown");
    }

    static {
        NSD_SERVICE_NAME_PATTERNS.add("IGTST(.*)");
        NSD_SERVICE_NAME_PATTERNS.add("TSW-(.*)");
        NSD_SERVICE_NAME_PATTERNS.add("set_me_up");
    }

    /**
     * Task index strings handed to deviceViewAsyncTask and passed on to onBleTaskStepComplete;
     * TASK_IDX_BATTCHECK tags the battery query queued by bleBattCheckSteps.
     */
    public static final String
            TASK_IDX_BATTCHECK = "Task_BattCheck",
            TASK_ZONECONTENTS_CLICK = "Task_ZoneCont_Click",
            TASK_IDX_EMPTY_FOR_SCHEDULE = "";

    /**
     * Both IDs stay -1 until setZoneID or setDeviceID assigns a value.
     */
    private int zoneID = -1;
    private int deviceID = -1;
    private String deviceAddress;
    private String name;
    /**
     * Static, so one value is shared by every Device instance.
     */
    public static float inside_temp;
    private String deviceMake;
    private String type;
    private String description;
    private String model;
    private String dealer;
    /**
     * Starts at 'Off'; switchState toggles it.
     */
    private String state = "Off";
    private String password;
    private long last_accessed;
    private String isCloudConnected;
    private boolean isConnected; //cache real time connection status through bluetooth
    /**
     * A value of 1 makes showInAdapter show the Wi-Fi icon and a strong signal when there is no
     * BLE connection.
     */
    private int isCloudInternetConnected; //cache real time connection status through internet
    /**
     * Set to -1 by the four-argument constructor before any connection is assigned.
     */
    private int indexBLEConnection;
    private String channel1_name;
    private String channel2_name;
    private String channel3_name;
    private String channel4_name;
    private String channel5_name;
    private int isChannel1;
    private int isChannel2;
    private int isChannel3;
    private int isChannel4;
    private int isChannel5;
    private int battery_level;
    private int channel;
    /**
     * Derived from the name in both constructors and shown in the batteryCheck dialog; setName
     * does not recompute it.
     */
    private String replaceBatteryType = "";
    /**
     * -999 means no reading yet; showInAdapter treats any value below -100 as no signal.
     */
    public int rssi = -999;

    /**
     * Runtime references set by the task entry points and cleared by reserializable; batteryCheck
     * and bleBattCheckSteps need them to be non-null.
     */
    public Context mContext;
    public BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener;
    public BleInstrDoer bleInstrDoer;
    public NsdAsyncInterface nsdAsyncInterface;
    public String nsdServiceHostAddress;
    /**
     * Defaults to this instance, so unless it is reassigned, bleBattCheckSteps hands this object
     * to the worker as its step listener.
     */
    public BleTaskStepCompleteListener bleTaskStepCompleteListener = this;

    /**
     * Copies the stored fields of another device. rssi restarts at -999, and isCloudConnected and
     * the context, worker and listener fields are not carried over. replaceBatteryType is
     * recomputed from the name.
     */
    public Device(Device clone) {

        this.zoneID = clone.getZoneID();
        this.deviceID = clone.getDeviceID();
        this.deviceAddress = clone.getDeviceAddress();
        this.deviceMake = clone.getDeviceMake();
        this.name = clone.getName();
        this.type = clone.getType();
        this.description = clone.getDescription();
        this.model = clone.getModel();
        this.state = clone.getState();
        this.last_accessed = clone.getLast_accessed();
        this.password = clone.getPassword();
        this.isConnected = clone.isConnected();
        this.isCloudInternetConnected = clone.isCloudInternetConnected();
        this.indexBLEConnection = clone.getIndexBLEConnection();
        this.channel = clone.getChannel();
        this.description = clone.getDescription();
        this.dealer = clone.getDealer();
        this.channel1_name = clone.getChannel1_name();
        this.isChannel1 = clone.getIsChannel1();
        this.channel2_name = clone.getChannel2_name();
        this.isChannel2 = clone.getIsChannel2();
        this.channel3_name = clone.getChannel3_name();
        this.isChannel3 = clone.getIsChannel3();
        this.channel4_name = clone.getChannel4_name();
        this.isChannel4 = clone.getIsChannel4();
        this.channel5_name = clone.getChannel5_name();
        this.isChannel5 = clone.getIsChannel5();
        this.battery_level = clone.getBattery_level();
        // Must run after name is copied above; a null name throws NullPointerException from
        // String.matches.
        this.replaceBatteryType = decideBattTypeByName(name);
    }

    /**
     * Builds a device that is not yet connected, with BLE index -1, cloud flag 'Off' and a battery
     * label derived from the name.
     */
    public Device(String make, String name, String type, String model) {
        this.type = type;
        this.deviceMake = make;
        this.name = name;
        this.model = model;
        this.isConnected = false;
        this.isCloudInternetConnected = 0;
        this.indexBLEConnection = -1;
        this.isCloudConnected = "Off";
        this.replaceBatteryType = decideBattTypeByName(name);
    }

    /**
     * Row view from the last showInAdapter call and null until then; the progress-bar helpers
     * check for null, but animationEffects does not.
     */
    private View adapterView;

    /**
     * Returns the value of the first attributes key that matches the whole name, else 'Unknown'.
     * For example, 'BND-S01' gives Blind and 'XYZ' gives Unknown. A null name throws
     * NullPointerException.
     */
    public static String decideTypeByName(String deviceName) {
        Log.d(TAG, "decideTypeByName " + deviceName);
        for (String type_reg : attributes.keySet()) {
            Log.d(TAG, "decideTypeByName :" + type_reg);
            if (deviceName.matches(type_reg)) {
                Log.d(TAG, "decideTypeByName matches with " + type_reg);
                return attributes.get(type_reg);
            }
        }
        Log.d(TAG, "decideTypeByName : unknown type");
        return "Unknown";
    }

    /**
     * Tries nameToTypeinJson first, then two prefix fallbacks, then the 'generic' entry. Example:
     * 'BEC-Q1' matches no table key, hits the 'BEC-.*' fallback and gives Becker1Channel, while
     * 'ABC' gives GenericRemote.
     */
    public static String decideJsonTypeByName(String deviceName) {
        Log.e(TAG, "decideJsonTypeByName: name: " + deviceName);
        for (String type_reg : nameToTypeinJson.keySet()) {
            Log.e(TAG, "decideJsonTypeByName: type_reg: " + type_reg);
            if (deviceName.matches(type_reg)) {
                Log.e(TAG, "decideJsonTypeByName: chosen type: " + type_reg);
                return nameToTypeinJson.get(type_reg);
            }
        }
        if (deviceName.matches("BEC-.*"))
            return "Becker1Channel";
        if (deviceName.matches("BND-.*"))
            return "SpettMann";
        Log.d(TAG, "decideTypeByName : generic type");
        return nameToTypeinJson.get("generic");
    }

    /**
     * Switches on the type string to build the matching subclass from parent; 'Hub' also yields a
     * Blind. Any other type returns the same parent object, not a copy, and a null type throws
     * NullPointerException in the string switch.
     */
    public static Device toChildrenType(Device parent) {
        switch (parent.getType()) {
            case "Hub":
            case "Blind":
                return new Blind(parent.getDeviceID(), parent);
            case "Blind MultiChannel":
                return new BlindMultiChannel(parent.getDeviceID(), parent);
            case "Switch":
                return new Switch(parent.getDeviceID(), parent);
            case "Toggle":
                return new Toggle(parent);
            case "Weather":
                return new Weather(parent);
            case "Thermostat":
                return new Thermostat(parent);
            case "Log Fire":
                return new LogFire(parent.getDeviceID(), parent);
            case "Toggle Momentary":
                return new ToggleMomentary(parent);
            default:
                return parent;
        }
    }

    /**
     * Returns the label of the first key that matches the whole name, else the 'default' label.
     * For example, 'BEC-U2' gives CR 2032, 'BEC-A2' falls to 'BEC-.*' for CR 2430, and 'XYZ' gives
     * NEW BATTERIES.
     */
    public static String decideBattTypeByName(String deviceName) {
        for (String type_reg : nameToBatteryType.keySet()) {
            if (deviceName.matches(type_reg)) {
                return nameToBatteryType.get(type_reg);
            }
        }
        Log.d(TAG, "decideTypeByName : default type");
        return nameToBatteryType.get("default");
    }

    /**
     * True when any pattern matches the whole name, e.g. 'TSW-42' but not 'xTSW-42'.
     */
    public static boolean isDeviceUsingNSD(String name) {
        for (String regPattern : NSD_SERVICE_NAME_PATTERNS) {
            if (name.matches(regPattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false in this class, so the cloud branch in showInAdapter is reached only through an
     * override; the stored isCloudConnected string is read through getIsCloudConnected instead.
     */
    public boolean isCloudConnected() {
        return false;
    }

    /**
     * Returns a new builder with scheme, host and three path segments, so each caller can append
     * query parameters without touching another caller's builder.
     */
    public static Uri.Builder getServerDBUri() {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority("server.example").appendPath("iGloo").appendPath("cgi-bin").appendPath("s.php");
        return b;
    }

    /**
     * Built the same way as getServerDBUri but with a different path; a new builder is made on
     * every call.
     */
    public static Uri.Builder getScheduleServUri() {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority("server.example").appendPath("iGloo").appendPath("schedule").appendPath("create.php");
        return b;
    }

    /****Schedule interface**/
    public String getScheduleDeviceName() {
        Log.e(TAG, "getScheduleDeviceName: parent method shall never be called. check code");
        return null;
    }

    public String getScheduleCommand(String key) {
        Log.e(TAG, "getScheduleCommand: parent method shall never be called. check code");
        return null;
    }

    /**
     * The single empty entry equals TASK_IDX_EMPTY_FOR_SCHEDULE, so the base options list is never
     * empty.
     */
    public ArrayList<String> getAvailScheduleOptions() {
        ArrayList<String> rt = new ArrayList<>();
        rt.add("");
        return rt;
    }

    /****Schedule interface**/
    public HashMap<String, String> commandToPostParas(String key) {
        // The base version returns null, so callers get no POST parameters unless an override
        // supplies them.
        return null;
    }


    @Override
    public void showInAdapter(Context context, View v) {
        Log.e("showInAdapter","device");
        // Kept so that showPBConnecting, closePBConnecting and animationEffects can reach this row
        // later.
        adapterView = v;
        LinearLayout linearLayout = v.findViewById(R.id.template);

        ImageView indicator = v.findViewById(R.id.indicator);
        ImageView img_ble_type =  v.findViewById(R.id.img_ble_type);
        // Hidden at the start; only the connected and Wi-Fi branches below make the type icon and
        // detail row visible again.
        img_ble_type.setVisibility(View.INVISIBLE);
        LinearLayout blur_image_view =  v.findViewById(R.id.blur_image_view);
        LinearLayout device_item_wrapper =  v.findViewById(R.id.device_item_wrapper);
        LinearLayout template =  v.findViewById(R.id.template);
        device_item_wrapper.setVisibility(View.INVISIBLE);

        TextView txtType = v.findViewById(R.id.type);
        txtType.setText(this.getDescription());
        txtType.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        TextView txtDescription = v.findViewById(R.id.description);
        txtDescription.setText(getModel());
        txtDescription.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        ImageView img_devicelist_powerButton = v.findViewById(R.id.img_devicelist_powerButton);
        // The power button and the degree text stay hidden for every state drawn by this base
        // method.
        img_devicelist_powerButton.setVisibility(View.GONE);
        TextView degree    = v.findViewById(R.id.degree);
        degree.setVisibility(View.INVISIBLE);
        degree.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        ProgressBar pbConnecting = v.findViewById(R.id.pbConnecting);
        pbConnecting.setVisibility(View.INVISIBLE);

        //Rssi POST-CONNECT signal icon
        ImageView signalStrength =  v.findViewById(R.id.signal_strength);

        //battery life icon
        ImageView img_battery_level =  v.findViewById(R.id.img_battery_level);

        TextView rssi_test = v.findViewById(R.id.rssi_test);
        // Get current connection status

        if( isConnected() ) {
           // When connected over BLE, the row shows a blue dot, the detail row, a signal icon
           // chosen from rssi and a battery icon chosen from the level.
           indicator.setImageResource(R.drawable.dot_blue);

           blur_image_view.setVisibility(View.INVISIBLE);
           device_item_wrapper.setVisibility(View.VISIBLE);

           img_ble_type.setVisibility(View.VISIBLE);

           rssi_test.setText("RSSI: " + getRssi());
           // Thresholds are checked strongest first: -55 gives strong, -70 medium, -90 low, and
           // the initial -999 none.
           if(rssi >= -60){
               signalStrength.setImageResource(R.drawable.ble_range_strong);
           }else if(rssi >= -75){
               signalStrength.setImageResource(R.drawable.ble_range_med);
           }else if(rssi >= -100){
               signalStrength.setImageResource(R.drawable.ble_range_low);
           }else{
               signalStrength.setImageResource(R.drawable.ble_range_none);
           }

           int battLevel = getBattery_level();
           // Below 60 shows the alert icon. batteryCheck uses 77, so a level of 60 to 76 shows a
           // full icon here but still raises the low-battery dialog.
           if(battLevel < 60){
               Log.e("getBattery_level","low");
               img_battery_level.setImageResource(R.drawable.ic_baseline_battery_alert_24);
           }else{
               Log.e("getBattery_level","high");
               img_battery_level.setImageResource(R.drawable.ic_baseline_battery_full_24);
           }

       }else if( isCloudConnected() && CONFIG.NETWORK_AVAILABLE ) {
            // get connection status through cloud internet
            indicator.setImageResource(R.drawable.dot_green);
        }else {
            // A value of 1 shows the row with the Wi-Fi icon, a fixed strong signal and 'N.A.' for
            // RSSI; the dot turns silver either way.
            if(isCloudInternetConnected == 1){
                blur_image_view.setVisibility(View.INVISIBLE);
                device_item_wrapper.setVisibility(View.VISIBLE);
                img_ble_type.setVisibility(View.VISIBLE);
                img_ble_type.setImageResource(R.drawable.wifiimg);

                signalStrength.setImageResource(R.drawable.ble_range_strong);
                rssi_test.setText("RSSI: N.A.");
            }
            indicator.setImageResource(R.drawable.dot_silver);
        }

    }



    public void showPBConnecting(){
        // Does nothing until showInAdapter has stored a row view.
        if(adapterView != null){
            ProgressBar pbConnecting = adapterView.findViewById(R.id.pbConnecting);
            pbConnecting.setVisibility(View.VISIBLE);
        }
    }

    public void closePBConnecting(){
        if(adapterView != null){
            ProgressBar pbConnecting = adapterView.findViewById(R.id.pbConnecting);
            pbConnecting.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void animationEffects(Animation anim, long duration) {
        // showInAdapter must run first, because adapterView is used without a null check.
        anim.setDuration(duration);
        adapterView.startAnimation(anim);
    }

    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone currZone) {
        Log.d(TAG, "toDeviceActivity :This is the Device parent class, Check if something wrong that makes you go to here.");
    }

    @Override
    public void onGridClickAsynctask(Context context, BleInstrDoer asyncInstrDoer,
                                     BleAsyncTaskCompleteListener onAsyncTaskCompleteListener) {
        // Only stores the context, worker and listener; no command is sent here.
        mContext = context;
        bleInstrDoer = asyncInstrDoer;
        bleAsyncTaskCompleteListener = onAsyncTaskCompleteListener;

    }

    @Override
    public void deviceViewAsyncTask(Context context, BleInstrDoer asyncInstrDoer,
                                    BleAsyncTaskCompleteListener onAsyncTaskCompleteListener, String task_idx){
        mContext = context;
        bleInstrDoer = asyncInstrDoer;
        bleAsyncTaskCompleteListener = onAsyncTaskCompleteListener;
        // Starts step 0 of the named task; the base onBleTaskStepComplete ignores step 0, so any
        // work happens in an override.
        onBleTaskStepComplete(task_idx, 0, null);
    }

    @Override
    public void deviceViewAsyncTask(Context context, String nsdServiceHostAddress,
                                    NsdAsyncInterface nsdAsyncInterface, String commandKey, String[] cmdPara) {
        // Stores only the context, host address and interface.
        mContext = context;
        this.nsdServiceHostAddress = nsdServiceHostAddress;
        this.nsdAsyncInterface = nsdAsyncInterface;
    }

    /*
     * Basic template of the callback is prepared here
     */
    @Override
    public void onBleTaskStepComplete(String task_idx, int taskStep, ArrayList<String> previousTaskResult) {
        // A later step with a null result is treated as a failure and reported to the listener;
        // step 0 and non-null results are left to overrides. The listener must already be set.
        if (taskStep != 0 && previousTaskResult == null) {
            Log.e(TAG, "onBleTaskStepComplete: previouse result is null. step: " + taskStep);
            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, task_idx);
        }
    }

    /**
     * Two-step battery read. Step 0 queues "AT+BATT?" under TASK_IDX_BATTCHECK, and step 1 stores
     * the parsed value from the reply and hands it to batteryCheck. Needs bleInstrDoer and mContext to be set first.
     */
    public void bleBattCheckSteps(int taskStep, ArrayList<String> previousTaskResult) {
        ArrayList<BleCommand> cmdList = new ArrayList<>();
        switch (taskStep) {
            case 0: {
                String command = "AT+BATT?";
                cmdList.add(new BleCommand(command, BleInstructions.INTERVAL.BETW_QUERY));
                // Queues the single query under TASK_IDX_BATTCHECK with step index 0, passing
                // bleTaskStepCompleteListener as the step listener.
                bleInstrDoer.bleCommandListApplyStep(cmdList, bleTaskStepCompleteListener, TASK_IDX_BATTCHECK, 0);
                break;
            }
            case 1: {
                // A null reply shows a toast and returns without calling onBattTaskComplete.
                if (previousTaskResult == null) {
                    Toast.makeText(mContext, "Failed to read Blind " +
                            " remote battery values.", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first reply entry is parsed; batteryCheck then decides whether to
                    // warn.
                    setBattery_level(BleInstructions.extractBatteryValue(previousTaskResult.get(0)));
                    batteryCheck(getBattery_level());
                }
                break;
            }
            default:
                // Any other step only logs; nothing is sent and no listener is called.
                Log.e(TAG, "bleBattCheckSteps illegal step:" + taskStep);
        }
    }

    public void batteryCheck(int battery_level) {
        // A negative level returns without notifying the listener.
        if (battery_level < 0) {
            return;
        }
        // Example: level 70 shows the dialog and reports 70 only when OK is pressed, while level
        // 80 reports at once. The dialog needs mContext.
        if (battery_level < 77) {
            String alertTitle = "LOW BATTERY WARNING";
            String message = "THE DEVICE BATTERY IS LOW. \n" +
                    "PLEASE REPLACE ASAP WITH " + replaceBatteryType + ".";
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(alertTitle);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bleAsyncTaskCompleteListener.onBattTaskComplete(battery_level);
                }
            });
            builder.show();
        } else {
            bleAsyncTaskCompleteListener.onBattTaskComplete(battery_level);
        }
    }

    /**
     * Drops the stored View, context, worker and listeners before serialising, because none of
     * them implements Serializable.
     */
    public void reserializable(){
        this.adapterView = null;
        this.mContext = null;
        this.bleAsyncTaskCompleteListener = null;
        this.bleInstrDoer = null;
        // nsdServiceHostAddress and bleTaskStepCompleteListener are left as they are.
        this.nsdAsyncInterface = null;
    }


    public int getZoneID() {
        return zoneID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the same field as getDescription.
     */
    public String getDesc() {
        return description;
    }

    public String getState() {
        return state;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public int isCloudInternetConnected() {
        return isCloudInternetConnected;
    }

    public int getIndexBLEConnection() {
        return indexBLEConnection;
    }

    public void setZoneID(int zoneID) {
        this.zoneID = zoneID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * 'On' becomes 'Off', and 'Off' or any other value becomes 'On'. A null state throws
     * NullPointerException from equals.
     */
    public void switchState() {
        Log.d(TAG, "switchState start: " + getState());
        if (getState().equals("On")) {
            setState("Off");
        } else if (getState().equals("Off")) {
            setState("On");
        } else {
            setState("On");
        }
        Log.d(TAG, "switchState end: " + getState());
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIsConnected(boolean connected) {
        isConnected = connected;
    }

    public void setIsCloudInternetConnected(int isCloudInternetConnected) {
        this.isCloudInternetConnected = isCloudInternetConnected;
    }

    public void setIndexBLEConnection(int indexBLEConnection) {
        this.indexBLEConnection = indexBLEConnection;
    }

    public String getDeviceMake() {
        return deviceMake;
    }

    public void setDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
    }

    public String getIsCloudConnected() {
        return isCloudConnected;
    }

    public void setIsCloudConnected(String isCloudConnected) {
        this.isCloudConnected = isCloudConnected;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public String getChannel1_name() {
        return channel1_name;
    }

    public void setChannel1_name(String channel1_name) {
        this.channel1_name = channel1_name;
    }

    public int getIsChannel1() {
        return isChannel1;
    }

    public void setIsChannel1(int isChannel1) {
        this.isChannel1 = isChannel1;
    }

    public String getChannel2_name() {
        return channel2_name;
    }

    public void setChannel2_name(String channel2_name) {
        this.channel2_name = channel2_name;
    }

    public int getIsChannel2() {
        return isChannel2;
    }

    public void setIsChannel2(int isChannel2) {
        this.isChannel2 = isChannel2;
    }

    public String getChannel3_name() {
        return channel3_name;
    }

    public void setChannel3_name(String channel3_name) {
        this.channel3_name = channel3_name;
    }

    public int getIsChannel3() {
        return isChannel3;
    }

    public void setIsChannel3(int isChannel3) {
        this.isChannel3 = isChannel3;
    }

    public String getChannel4_name() {
        return channel4_name;
    }

    public void setChannel4_name(String channel4_name) {
        this.channel4_name = channel4_name;
    }

    public int getIsChannel4() {
        return isChannel4;
    }

    public void setIsChannel4(int isChannel4) {
        this.isChannel4 = isChannel4;
    }

    public String getChannel5_name() {
        return channel5_name;
    }

    public void setChannel5_name(String channel5_name) {
        this.channel5_name = channel5_name;
    }

    public int getIsChannel5() {
        return isChannel5;
    }

    public void setIsChannel5(int isChannel5) {
        this.isChannel5 = isChannel5;
    }

    public long getLast_accessed() {
        return last_accessed;
    }

    public void setLast_accessed(long last_accessed) {
        this.last_accessed = last_accessed;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    /**
     * Reads the static field, so every Device returns the last value set through any instance.
     */
    public float getInside_Temperature() {
        return inside_temp;
    }
    public void setInside_Temperature(float inside_temp) {
        Device.inside_temp = inside_temp;
    }

    /**
     * Zero-based: 0 gives channel1_name and 4 gives channel5_name. Any other index, e.g. 7,
     * returns an error text ending in that index rather than throwing.
     */
    public String getChannelNameBasedOnIndex(int selectedChannel) {



        switch (selectedChannel) {
            case 0:
                return getChannel1_name();
            case 1:
                return getChannel2_name();
            case 2:
                return getChannel3_name();
            case 3:
                return getChannel4_name();
            case 4:
                return getChannel5_name();
            default:
                return "SSS ERROR NO NAME FOUND UNDER CHANNEL INDEX" + selectedChannel;
        }
    }

    @Override
    public String toString() {
        // Covers the identity and status fields; channel names, isChannel flags and rssi are not
        // included.
        return "Device{" +
                "zoneID=" + zoneID +
                ", deviceID=" + deviceID +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", deviceMake='" + deviceMake + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", description='" + description + '\'' +
                ", model='" + model + '\'' +
                ", dealer='" + dealer + '\'' +
                ", state='" + state + '\'' +
                ", password='" + password + '\'' +
                ", last_accessed=" + last_accessed +
                ", isCloudConnected='" + isCloudConnected + '\'' +
                ", indexBLEConnection=" + indexBLEConnection +
                ", battery_level=" + battery_level +
                ", channel=" + channel +
                ", isConnected=" + isConnected +
                ", isCloudInternetConnected=" + isCloudInternetConnected +
                '}';
    }

    /**
     * Reads the same field as the public rssi, which showInAdapter uses directly.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
