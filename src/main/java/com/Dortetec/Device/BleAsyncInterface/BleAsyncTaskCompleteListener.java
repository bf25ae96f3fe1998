/*
 * Callbacks through which BLE tasks report their results: battery and temperature values, action
 * outcomes with optional replies, and connection failure. It also gives access to the device and
 * to the buffered responses.
 */
package com.Dortetec.Device.BleAsyncInterface;

import com.Dortetec.Device.Device;

import java.util.ArrayList;

public interface BleAsyncTaskCompleteListener {

    void onBattTaskComplete(int battery_value);
    void onInsideTempTaskComplete(int inside_temp_value);
    void onActionCommandsTaskComplete(boolean result, String taskIdx, ArrayList<String> response);
    void onActionCommandsTaskComplete(boolean result, String task_idx);

    void onConnectFailed();
    void resetBleResponse();

    Device getDevice();

    ArrayList<String> getBleResponse();
    String getWiFiResponse();
}
