/*
 * Receives each finished step of a multi-step BLE task, together with its replies.
 */
package com.Dortetec.Device.BleAsyncInterface;

import java.util.ArrayList;

public interface BleTaskStepCompleteListener {

    void onBleTaskStepComplete(String task_idx, int step_count, ArrayList<String> messages);
}
