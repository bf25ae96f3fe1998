/*
 * Shows the devices stored for one zone in a grid and routes taps, long-press menu actions and BLE
 * results for them. onCreate reads the zone from the launching intent, loads its devices from the
 * database, starts a cloud check and holds a one-second progress overlay. Once the base class
 * reports the Bluetooth service ready, a background scan repeats every 23 s and marks each device
 * as seen over BLE or in cloud mode. The mIsProcessing flag is shared by taps, the overlay and the
 * BLE action callback, so a BLE-reached device cannot be opened while another action is under way.
 */
package com.Dortetec;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.CONFIG;
import com.Login.AuthenticationCallBackInterface;
import com.Login.AuthenticatorKt;
import com.Dortetec.BTtask.OnBTScanCompleteListener;
import com.Dortetec.Device.Blind.BlindScheduleActivity;
import com.Dortetec.Device.Device;
import com.Dortetec.Device.WeatherHideTests.Weather;
import com.Dortetec.Kotlin.TapNGoActivity;
import com.obvatix.Dansons;
import com.torvoto.adapters.DeviceListAdapter;
import com.torvoto.asynctask.CloudChecking;
import com.torvoto.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Most BLE connection work lives in the base class. This class overrides its hooks and supplies
 * the device list, the selected device and the scan results through the getters below.
 */
public class ZoneContentsActivity extends BaseBleServiceActivity implements AuthenticationCallBackInterface, OnBTScanCompleteListener {
    private final String TAG = "SSS " + "ZoneContentsActivity";
    private Zone zone;
    private DeviceListAdapter deviceAdapter;
    private DeviceDB deviceDB;
    /**
     * Holds this activity for the anonymous listeners, where `this` would name the inner object
     * instead.
     */
    private ZoneContentsActivity thisZone = this;
    private List<Device> devices = new ArrayList<>();
    private Device selected_dev;
    private Context context = this;
    private GridView list;
    private CloudChecking cloudCheck;
    public static boolean cloud_Connectivity;
    /**
     * Set by a tap, the startup overlay or setProcesing, and cleared by the overlay's end or by
     * onActionCommandsTaskComplete.
     */
    private boolean mIsProcessing = false;
    /**
     * Written by the scan task on its background thread for the length of each scan pass.
     */
    private boolean mScanning;
    private ProgressBar pbProtection;

    /**
     * Public hook that lets code holding this activity redraw the grid after changing device
     * fields.
     */
    public void notifyDeviceChanges() {
        deviceAdapter.notifyDataSetChanged();
    }

    boolean clicked = false;
    /**
     * Parallel to ble_devices_rssi: index j in one list matches index j in the other. Both lists
     * are filled and cleared only while holding the lock on ble_devices.
     */
    private ArrayList<BluetoothDevice> ble_devices = new ArrayList<>();
    private ArrayList<Integer> ble_devices_rssi = new ArrayList<>();
    private Handler scanHandler = new Handler();
    /**
     * Its pending callbacks are cleared on tap, context menu, pause and back, together with
     * runUpdate.
     */
    Handler updateDevHandler = new Handler();
    Handler runUpdate = new Handler();
    private Runnable updateData = new Runnable() {
        @Override
        public void run() {
            if (!mIsProcessing) {
            }

        }

    };

    /**
     * Opens the tap-and-go setup screen with this zone as the "Zone" extra, and records that the
     * button was used.
     */
    View.OnClickListener addNewDeviceButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked = true;
            Intent intent = new Intent(context, TapNGoActivity.class);
            intent.putExtra("Zone", zone);
            context.startActivity(intent);
        }
    };
    Animation fadingEffects;
    AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> gpView, View view, int position, long id) {
            // Uses the grid position directly as an index into devices, so the adapter's order
            // must match the list's order.
            selected_dev = devices.get(position);
            // Proceeds in three cases: the device was seen over BLE and nothing else is in
            // progress; it is in cloud mode (value 1), whatever the flag says; or it is a Weather
            // device and this phone is one of the test phones. Example: a BLE device tapped during
            // the startup overlay is ignored, but a cloud device is still opened.
            if ((selected_dev.isConnected() && !mIsProcessing) || selected_dev.isCloudInternetConnected() == 1 ||
                    ((selected_dev.getType().equals("Weather")) && checkIfWeatherTestDevice())) {
                    // Drops pending update callbacks so none of them run while the device screen
                    // opens.
                    runUpdate.removeCallbacksAndMessages(null);
                    updateDevHandler.removeCallbacksAndMessages(null);

                // Blocks further BLE taps until the action finishes or the flag is reset.
                mIsProcessing = true;

                Log.d(TAG, "onItemClick: SSS IN Default case");

                // Non-cloud devices take this branch. Both branches release the service
                // registration, fade the tile and open the device screen after 500 ms.
                if (selected_dev.isCloudInternetConnected() != 1) {

                    unRegisterService();

                    mIsProcessing = true;
                    // fillAfter keeps the tile in its faded state after the animation ends.
                    fadingEffects = AnimationUtils.loadAnimation(context, R.anim.fade);
                    fadingEffects.setFillAfter(true);
                    fadingEffects.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.e(TAG, "onAnimationStart: ");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            Log.e(TAG, "onAnimationEnd: ");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The 500 ms delay equals the fade length passed to animationEffects, so the
                    // device screen opens as the fade finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: SSS if section device = " + selected_dev.toString());
                            // Passes this activity along, so the device code can reach the getters
                            // and callbacks here.
                            selected_dev.toDeviceActivity(context, thisZone, zone);


                        }
                    }, 500);


                    selected_dev.animationEffects(fadingEffects, 500);
                } else {


                    unRegisterService();

                    mIsProcessing = true;
                    // Same fade as the BLE branch, also with fillAfter so the tile stays faded.
                    fadingEffects = AnimationUtils.loadAnimation(context, R.anim.fade);
                    fadingEffects.setFillAfter(true);
                    fadingEffects.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.e(TAG, "onAnimationStart: ");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.e(TAG, "onAnimationEnd: ");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Same 500 ms delay as the fade below, so navigation waits for the animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: SSS else section device = " + selected_dev.toString());
                            selected_dev.toDeviceActivity(context, thisZone, zone);


                        }
                    }, 500);
                    selected_dev.animationEffects(fadingEffects, 500);

                }

            }
        }
    };


    /**
     * Each run starts a new scan task and reschedules itself 23 s later. A pass lasts at most
     * about 20 s (ten 2 s waits), which is shorter than the period. The chain stops only when
     * scanHandler's callbacks are removed in onPause or onBackPressed.
     */
    private Runnable scanLeBackground = new Runnable() {
        @Override
        public void run() {
            scanLeTask = new scanLeDeviceTask();

            scanLeTask.execute(true);

            // Reposts this same Runnable, which is what makes the scan repeat.
            scanHandler.postDelayed(scanLeBackground, 23000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent screen from flipping when in horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_zone_contents);

        // Turns Wi-Fi on when the screen opens, but only if the system service is available.
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            wifiMgr.setWifiEnabled(true);
        }
        // The zone comes from the "Zone" extra; the header text and the database query both depend
        // on it.
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        TextView headerTitle = findViewById(R.id.headerTitle);
        ImageButton addButton = findViewById(R.id.addNewDevice);
        headerTitle.setText(zone.getName());
        headerTitle.setTypeface(lightFont);

        deviceDB = new DeviceDB(context);
        list = findViewById(R.id.lists);
        pbProtection = findViewById(R.id.pbProtection);

        // Must run after the grid is found, because it sets the grid's adapter.
        putDevice();

        list.setOnItemClickListener(item_listener);
        addButton.setOnClickListener(addNewDeviceButtonClicked);

        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(list);

        // Hands the just-loaded device list to the cloud check task.
        cloudCheck = new CloudChecking(this);
        cloudCheck.execute(devices);

        Handler cloudCheckTestHandler = new Handler();
        // The overlay sets mIsProcessing, so BLE taps are ignored for the first second.
        onScreenProtection();
        cloudCheckTestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endScreenProtection();
            }
        }, 1000);

        // Allows every operation on this thread without StrictMode penalties from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * True only when the phone's UUID equals one of three fixed values. This lets Weather devices
     * be opened on those phones without a connection.
     */
    private boolean checkIfWeatherTestDevice() {
        return
                CONFIG.MOBILE_INFO.UUID.equals("c90095d6db8a776c") ||
                CONFIG.MOBILE_INFO.UUID.equals("fb1beebf615e368e") ||
                CONFIG.MOBILE_INFO.UUID.equals("4b114e3413c29f27");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks authentication each time the screen returns; onAuthenticatedAfterFetch below
        // does nothing afterwards.
        AuthenticatorKt.fetchAuthStatusFromAllProviders(this, this);
    }

    /**
     * Coming back to this screen restarts it from its original intent, as the comment below
     * explains.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back starts this screen again with its original intent, so a new instance reloads
        // the devices from the database; this one is finished.
        startActivity(this.getIntent());
        finish();
    }

    @Override
    public List<Device> getDBDevices() {
        return devices;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_device_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Uses the adapter's item id as the index into devices.
        Device device = devices.get((int) info.id);
        String type = device.getType();

        boolean showMenu = false;
        // Cloud items are enabled only for types listed in CONFIG.WIFIABLE_DEVICE_TYPES.
        for(String wifiType: CONFIG.WIFIABLE_DEVICE_TYPES) {
            if(type.equals(wifiType)){
                showMenu = true;
                break;
            }
        }

        if (!showMenu) {
            menu.findItem(R.id.turnOnCloud).setEnabled(false);
            menu.findItem(R.id.turnOffCloud).setEnabled(false);
        } else {
            // Leaves only the item that switches away from the current state. Example: a stored
            // "On" disables Turn On, so only Turn Off can be chosen.
            if (device.getIsCloudConnected().equals("On"))
                menu.findItem(R.id.turnOnCloud).setEnabled(false);
            else
                menu.findItem(R.id.turnOffCloud).setEnabled(false);
        }
        Log.e(TAG, "onCreateContextMenu: type: " + type);
        // Timers are offered only for the two blind types and the thermostat.
        if (type.equals("Blind MultiChannel") || type.equals("Blind") || type.equals("Thermostat")) {

            menu.findItem(R.id.AddTimer).setEnabled(true);
        } else {

            menu.findItem(R.id.AddTimer).setEnabled(false);
        }

        // Stops pending update callbacks while the menu is open.
        runUpdate.removeCallbacksAndMessages(null);
        updateDevHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Device device = devices.get((int) info.id);
        switch (item.getItemId()) {
            case R.id.turnOnCloud:
            case R.id.turnOffCloud:
                // Stores "On" or "Off" on the device, saves it to the database, then redraws the
                // grid.
                device.setIsCloudConnected(item.getItemId() == R.id.turnOnCloud ? "On" : "Off");
                deviceDB.open();
                deviceDB.updateDevice(device);
                deviceDB.close();
                deviceAdapter.notifyDataSetChanged();
                return true;
            case R.id.AddTimer:
                // The timer screen and the geofence screen each receive a new Device built from
                // the selected one.
                startActivity(new Intent(context, BlindScheduleActivity.class).putExtra("Device", new Device(device)));
                return true;
            case R.id.geofences:
                startActivity(new Intent(context, GeofenceCreationActivity.class).putExtra("selected_dev", new Device(device)));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void putDevice() {
        deviceDB.open();
        // Replaces the devices field with a new list from the database query for this zone.
        devices = deviceDB.getAllDevicesWithoutWeatherByZone(zone.getZoneID());
        deviceDB.close();
        Log.e(TAG, "putDevice: device list =" + devices.toString());
        // An empty zone opens the setup screen at once, but the adapter is still built below.
        if (devices.size() == 0) {
            Intent intent = new Intent(this, TapNGoActivity.class);
            intent.putExtra("Zone", zone);
            this.startActivity(intent);
        }

        Log.e(TAG, "putDevice DeviceListAdapter");
        deviceAdapter = new DeviceListAdapter(this, getApplicationContext(), (ArrayList) devices, zone);

        // A device whose address is "Unknown" is always shown as not connected at load time.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceAddress().equals("Unknown"))
                devices.get(i).setIsConnected(false);
        }
        list.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBleGattConnect() {
        super.onBleGattConnect();
    }

    @Override
    public void onBleGattDisconnect() {
        super.onBleGattDisconnect();
    }

    @Override
    public void onBleGattDataReceived(final String data) {
        super.onBleGattDataReceived(data);
    }


    /**
     * Once the base class has discovered the GATT services, the selected device runs its action
     * with the base class's BLE objects. The result comes back through
     * onActionCommandsTaskComplete.
     */
    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        Log.d(TAG, "onReceive: selected_dev" + selected_dev.getName());
        selected_dev.onGridClickAsynctask(context, bleInstrDoer, bleAsyncTaskCompleteListener);
    }

    /**
     * On success the device's new state is saved and the selection is cleared. On failure a toast
     * is shown and selected_dev is kept. In both cases the progress indicator closes, the flag is
     * reset and the BLE connection is closed.
     */
    @Override
    public void onActionCommandsTaskComplete(boolean success, String data) {
        if (success) {
            deviceDB.open();
            deviceDB.updateDevice(selected_dev);
            deviceDB.close();
            selected_dev.closePBConnecting();
            deviceAdapter.notifyDataSetChanged();

            mIsProcessing = false;
            bleServiceClose();
            cleanSelectedDev();
        } else {
            Toast.makeText(context, "Action Task failed, selected_dev:" + selected_dev.getName(), Toast.LENGTH_SHORT).show();
            selected_dev.closePBConnecting();
            mIsProcessing = false;
            bleServiceClose();
        }
    }

    @Override
    public void onBTScanComplete() {
        // Redraws the grid after a scan run elsewhere finishes.
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Opens another activity with this zone and a copy of the first device in the list.
     */
    public void addWifiOnClick(View view) {
        Intent intent = new Intent(mContext, Dansons.class);
        intent.putExtra("Zone", zone);
        intent.putExtra("Device", new Device(devices.get(0)));
        startActivity(intent);
    }


    @Override
    public ArrayList<BluetoothDevice> getBleDevices() {
        return ble_devices;
    }

    @Override
    public Device getDevice() {
        return selected_dev;
    }

    /**
     * Lets other code block or unblock BLE taps.
     */
    @Override
    public void setProcesing(boolean isProcessing) {
        mIsProcessing = isProcessing;
    }

    /**
     * A ready service starts the repeating scan; otherwise the user is told to allow Bluetooth
     * access.
     */
    @Override
    public void bluetoothServiceReady(boolean ready) {
        if (ready) {
            scanHandler.post(scanLeBackground);
        } else {
            Toast.makeText(context,
                    "Bluetooth service not available. \nPlease check if you allowed this app access the bluetooth service.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With true, scans for up to ten 2 s waits and marks each device as seen over BLE (cloud flag
     * 0) or cloud mode (1). With false, it only stops the scan.
     */
    private class scanLeDeviceTask extends AsyncTask<Boolean, Void, Void> {
        BluetoothLeScanner leScanner;

        @Override
        protected Void doInBackground(Boolean... params) {
            // Ten waits of 2 s each give a scan of at most about 20 s.
            int time = 10;
            int i;
            if (params[0]) {// if params is true that is on scan for the device in order to get rssi
                mScanning = true;
                synchronized (ble_devices) {
                    ble_devices.clear();
                    ble_devices_rssi.clear();
                }
                // i counts devices that support Bluetooth and have a real address; the wait ends
                // early when all of them are matched.
                i = 0;
                for (Device dev : devices) {
                    // Every device starts the pass as not connected, whichever branch it takes.
                    if (!Device.NoBluetoohSupDev.contains(dev.getType()) && !dev.getDeviceAddress().equals("Unknown")) {
                        dev.setIsConnected(false);
                        i++;
                    } else {
                        dev.setIsConnected(false);
                    }
                }
                // The callback fills ble_devices and ble_devices_rssi while this thread waits.
                mBluetoothAdapter.startLeScan(mLeScanCallback);

                Log.d(TAG, "doInBackground : scanLeDevice start scan");
                try {
                    while (time > 0) {
                        Thread.sleep(2000);

                        // Every 2 s, each still-unmatched device is checked against the results
                        // gathered so far.
                        synchronized (ble_devices) {
                            for (Device dev : devices) {
                                if (!dev.isConnected()) {
                                    if (ble_devices.size() != 0) {
                                        // Each entry that doesn't match sets cloud mode (1), and a
                                        // later match resets it to BLE (0) and stops the loop. So
                                        // a device missing from the results ends in cloud mode.
                                        // Example: results [A, B] and a device with address B give
                                        // cloud 1 after A, then connected with B's RSSI.
                                        for (int j = 0; j < ble_devices.size(); j++) {
                                            if (dev.getDeviceAddress().equals(ble_devices.get(j).getAddress())) {
                                                Log.e(TAG, "doInBackground: matched BLE:" + dev.getName());
                                                Log.e(TAG, "doInBackground: type:" + dev.getType());
                                                dev.setIsConnected(true);
                                                dev.setIsCloudInternetConnected(0);
                                                // Takes the RSSI at the same index j, because the
                                                // two lists are parallel.
                                                dev.setRssi(ble_devices_rssi.get(j));
                                                i--;
                                                break;
                                            } else {
                                                dev.setIsConnected(false);
                                                dev.setIsCloudInternetConnected(1);
                                            }
                                        }
                                    } else {
                                        System.out.println("SSS no ble device found " +
                                                "so set it for wifi mode " +
                                                dev.toString());
                                        dev.setIsConnected(false);
                                        dev.setIsCloudInternetConnected(1);
                                    }
                                }
                            }
                        }
                        // Example: three devices, one with address "Unknown", give i = 2; once
                        // both real addresses match, i is 0 and the wait ends before ten passes.
                        if (i == 0) {// if there is no more mac address, break the wait for scaning
                            break;
                        }
                        time--;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mScanning = false;
                // The scan is stopped with the same callback instance that started it.
                if (mBluetoothAdapter != null)
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                mScanning = false;
                // Compares the stored API version with Android 5.1; newer versions skip the stop
                // call here.
                if (CONFIG.MOBILE_INFO.API_VERSION <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

            return null;
        }

        @Override
        protected void onCancelled() {

        }

        /**
         * Runs on the UI thread once the pass ends, so the grid can be updated.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            connecting_devices();
        }
    }

    private scanLeDeviceTask scanLeTask;

    /**
     * Rebuilds isConnected from the final scan results: every device is cleared first, then set
     * for names containing "Demo" or addresses found in ble_devices. Cloud flags set during the
     * scan are left as they are.
     */
    private void connecting_devices() {

        for (int i = 0; i < devices.size(); i++)
            devices.get(i).setIsConnected(false);

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getName().contains("Demo")) {
                devices.get(i).setIsConnected(true);
            }

            synchronized (ble_devices) {
                for (int j = 0; j < ble_devices.size(); j++) {
                    if (devices.get(i).getDeviceAddress().equals(ble_devices.get(j).getAddress())) {
                        devices.get(i).setIsConnected(true);
                    }
                }
            }

        }


        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The same instance must be passed to both startLeScan and stopLeScan, or the scan isn't
     * stopped.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

                    // Results are added on the UI thread, under the lists' lock that the scan task
                    // also takes, and a device already in the list is not added again, so its first
                    // RSSI is the one kept.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            synchronized (ble_devices) {
                                if (ble_devices.indexOf(device) < 0) {

                                    ble_devices.add(device);
                                    ble_devices_rssi.add(rssi);

                                }
                            }
                        }

                    });
                }

            };


    /**
     * Returns the first device of type "Weather" in the list, cast to Weather, or null if there is
     * none.
     */
    public Weather getZoneWeather() {
        for(Device d : devices) {
            if (d.getType().equals("Weather"))
                return (Weather) d;
        }
        return null;
    }

    @Override
    public void onAuthenticatedAfterFetch() {
    }

    /**
     * Shows the progress overlay and sets the flag that ignores BLE taps until
     * endScreenProtection.
     */
    private void onScreenProtection() {
        mIsProcessing = true;
        pbProtection.setVisibility(View.VISIBLE);
    }

    private void endScreenProtection() {
        mIsProcessing = false;
        pbProtection.setVisibility(View.GONE);
    }

    /**
     * When another app's activity is on top, Wi-Fi is switched on. Then all three handlers are
     * cleared, which ends the repeating scan chain; a pass already running still finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isApplicationSentToBackground(this)){
            WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifiMgr.setWifiEnabled(true);
        }

        updateDevHandler.removeCallbacksAndMessages(null);
        runUpdate.removeCallbacksAndMessages(null);
        scanHandler.removeCallbacksAndMessages(null);

    }



    /**
     * Looks only at the top running task: true when its top activity belongs to another package,
     * false when the list is empty or the activity is ours.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, ZonesActivity.class);
        updateDevHandler.removeCallbacksAndMessages(null);
        runUpdate.removeCallbacksAndMessages(null);
        scanHandler.removeCallbacksAndMessages(null);
        // cancel(false) doesn't interrupt the pass, so it runs until its wait ends. AsyncTask then
        // calls onCancelled instead of onPostExecute, so connecting_devices is skipped.
        if(scanLeTask != null) {
            if (scanLeTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                scanLeTask.cancel(false);
            }
        }
        // Opens the zones screen after the handlers are cleared.
        startActivity(intent);
    }


    /**
     * Returns the same live list as getDBDevices.
     */
    public List<Device> getDevices() {
        return devices;
    }

}
