/*
 * Runs one Bluetooth LE discovery pass off the UI thread and updates the connection flags of the
 * device list the listener supplies. The constructor keeps the two lists returned by the listener,
 * and every later step changes those same objects. Passing true marks the listener as processing,
 * clears the scan list and, on API levels up to 22, polls for matches for up to twenty seconds.
 * Passing false stops a running legacy scan. onPostExecute then rebuilds every flag from the scan
 * list and notifies the listener.
 */
package com.Dortetec.BTtask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.CONFIG;
import com.Dortetec.Device.Device;

import java.util.ArrayList;
import java.util.List;

public class BleScanAsyncTask extends AsyncTask<Boolean, Void, Void> {

    /**
     * Logging
     */
    private final String TAG = this.getClass().getSimpleName();

    private OnBTScanCompleteListener callback;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner mBluetoothScanner;

    /**
     * Stored devices whose connected and cloud flags this task rewrites, in both doInBackground
     * and connecting_devices.
     */
    private List<Device> cbDevices;

    /**
     * Scan results compared by address against cbDevices. It is cleared at the start of each
     * enabled run.
     */
    private ArrayList<BluetoothDevice> cbBleDevices;

    public BleScanAsyncTask(OnBTScanCompleteListener callback, BluetoothAdapter mBluetoothAdapter) {
        super();
        this.callback = callback;
        this.mBluetoothAdapter = mBluetoothAdapter;
        cbBleDevices = this.callback.getBleDevices();
        cbDevices = this.callback.getDBDevices();
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // The first argument is required, so execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        final boolean enable = params[0];
        if (enable) {
            callback.setProcesing(true);
            cbBleDevices.clear();
            // i counts devices still awaiting a match. Each device that is not of the Weather or
            // Demo type adds one.
            int i = 0;
            for (Device dbDevice : cbDevices
            ) {
                if (dbDevice.getType().equals("Weather") || dbDevice.getType().equals("Demo")) {
                    dbDevice.setIsConnected(true);
                } else {
                    dbDevice.setIsConnected(false);
                    i++;
                }
            }

            // Only API 22 and below take the legacy startLeScan path. On newer levels this branch
            // only resets flags and clears the processing mark.
            if (CONFIG.MOBILE_INFO.API_VERSION <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                Log.e(TAG, "doInBackground: mBluetoothAdapter: " + mBluetoothAdapter.toString());
            /*
             * Polls up to 10 times, every 2 seconds, until all devices are found.
             */
                Log.d(TAG, "doInBackground : scanLeDevice start scan");
                // Ten rounds of two seconds cap the wait at about 20 seconds. Each round checks
                // the unconnected devices against the scan list, and each match decrements i. For
                // example, with three devices where two match in round one and the last in round
                // three, the loop ends after about 6 seconds.
                for (int k = 0; k < 10; k++) {
                    try {
                        Thread.sleep(2000);
                        for (Device device : cbDevices
                        ) {
                            if (!device.isConnected()) {
                                for (int j = 0; j < cbBleDevices.size(); j++) {
                                    if (device.getDeviceAddress().equals(cbBleDevices.get(j).getAddress())) {
                                        device.setIsConnected(true);
                                        i--;
                                    }
                                }
                            }
                        }
                        if (i == 0) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends polling early but still falls through to stopLeScan
                        // below.
                        break;
                    }
                }
                if (mBluetoothAdapter != null)
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            // The processing mark is cleared on every enabled path, including API levels where no
            // scan ran.
            callback.setProcesing(false);
        }else {
            callback.setProcesing(false);
            if (CONFIG.MOBILE_INFO.API_VERSION <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread. It recomputes every flag, keeping the Weather and Demo marks set
        // in doInBackground.
        connecting_devices();
        // The listener is told only after connecting_devices has recomputed every flag.
        callback.onBTScanComplete();
    }

    /**
     * stopLeScan identifies the scan by its callback, so this single instance is passed to both
     * start and stop.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    };

    /**
     * Resets every device but the Weather and Demo types, then marks address matches as connected
     * (cloud flag 0) and names containing "Demo" as connected. A device not connected when a scan
     * entry does not match it gets the cloud flag 1. With no scan results, the inner loop never runs, so all other
     * devices, Demo-named ones included, end disconnected.
     */
    private void connecting_devices() {
        for (int i = 0; i < cbDevices.size(); i++) {
            cbDevices.get(i).setIsConnected(cbDevices.get(i).getType().equals("Weather") || cbDevices.get(i).getType().equals("Demo"));
        }
        for (int i = 0; i < cbBleDevices.size(); i++) {
            for (int j = 0; j < cbDevices.size(); j++) {
                if (cbDevices.get(j).getDeviceAddress().equals(cbBleDevices.get(i).getAddress())) {
                    cbDevices.get(j).setIsConnected(true);
                    cbDevices.get(j).setIsCloudInternetConnected(0);
                    Log.d(TAG, "connecting_devices " + cbDevices.get(j).getName());
                } else if (!cbDevices.get(j).isConnected()) {
                    cbDevices.get(j).setIsCloudInternetConnected(1);
                }
                if (cbDevices.get(j).getName().contains("Demo")) {
                    cbDevices.get(j).setIsConnected(true);
                }
            }
        }
    }

}
