/*
 * Declares what each device type supplies to the zone list: drawing itself into a list item,
 * animating, opening its own screen from ZoneContentsActivity, and running commands. Commands go
 * either over BLE, through a BleInstrDoer with a completion listener, or to a network host address
 * with a command key and parameters.
 */
package com.Dortetec.Device;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.Dortetec.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.Dortetec.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.Dortetec.Zone;
import com.Dortetec.ZoneContentsActivity;
import com.torvoto.commands.BleInstrDoer;

/**
 * What a device does in the zone list and when it is tapped.
 */
public interface DeviceInterface {

    void showInAdapter(Context context, View v);

    void animationEffects(Animation anim, long duration);

    void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone currZone);

    void onGridClickAsynctask(Context context, BleInstrDoer asyncInstrDoer,
                              BleAsyncTaskCompleteListener onAsyncTaskCompleteListener);

    void deviceViewAsyncTask(Context context, BleInstrDoer asyncInstrDoer,
                             BleAsyncTaskCompleteListener onAsyncTaskCompleteListener, String task_idx);

    /**
     * The same view task sent to a host address found by NSD, with a command key and its
     * parameters instead of a BLE doer.
     */
    void deviceViewAsyncTask(Context context, String nsdServiceHostAddress,
                             NsdAsyncInterface nsdAsyncInterface, String commandKey, String[] cmdPara);
}
