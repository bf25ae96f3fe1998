package com.Dortetec.BTtask;

import android.bluetooth.BluetoothDevice;

import com.Dortetec.Device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface used for indicating the completion of the BTScan task
 */
public interface OnBTScanCompleteListener {
    /**
     * Called on the UI thread after the scan task ends.
     */
    void onBTScanComplete();
    ArrayList<BluetoothDevice> getBleDevices();
    List<Device> getDBDevices();
    /**
     * Called from the scan's background thread, not the UI thread.
     */
    void setProcesing(boolean isProcessing);
}
