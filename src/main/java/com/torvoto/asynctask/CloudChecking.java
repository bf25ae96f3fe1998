/*
 * Refreshes locally stored fireplace state from a cloud state record in the background. For each
 * device in the first list, it issues an HTTP GET for a per-make record. Only for devices of type
 * "Log Fire" whose reply starts with "PWO" does it parse the power flag and burner level, and it
 * writes each value back through DeviceDB or LogFireDB only when it differs from the stored one.
 * Each device is handled on its own: an exception for one device is logged and the loop goes on to
 * the next, and the task returns null.
 */
package com.torvoto.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.Dortetec.Device.Device;
import com.Dortetec.Device.LogFire;
import com.Dortetec.ZoneContentsActivity;
import com.Network.HttpURLi;
import com.torvoto.commands.CloudCommands;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.LogFireDB;

import java.net.URI;
import java.util.List;

public class CloudChecking extends AsyncTask<List<Device>, Integer, Long> {
    /**
     * Handed to DeviceDB and LogFireDB as their context for every device checked in this run.
     */
    ZoneContentsActivity context;

    public CloudChecking(ZoneContentsActivity context) {
        this.context = context;
    }

    @Override
    protected Long doInBackground(List<Device>... params) {
        // Only the first vararg list is read; any further lists passed to execute are ignored.
        for (int i = 0; i < params[0].size(); i++) {
            checkOnCloud(params[0].get(i));
        }
        return null;
    }

    private void checkOnCloud(Device device) {
        try {
            // The make goes through CloudCommands.convertDeviceMake, the same conversion
            // saveToCloud applies to the make it sends.
            URI url = new URI("http://www.devicecloud.example/iGloo/database/" + CloudCommands.convertDeviceMake(device.getDeviceMake()) + "/DState.ds");
            String result = new HttpURLi().performGetCall(url.toString());
            if (device.getType().equals("Log Fire")) {
                if (result == null || result.isEmpty()) {
                    Log.e("Cloud checking", "checkOnCloud response is null. check the netaddress");
                    return;
                }

                // A state record starts with "PWO"
                if(result.substring(0,3).equals("PWO"))
                {

                    DeviceDB deviceDB = new DeviceDB(context);
                    LogFireDB logFireDB = new LogFireDB(context);
                    deviceDB.open();
                    logFireDB.open();

                    try {
                        // The record layout follows saveToCloud: "PWO" + "YES"/"_NO" + "TEM" +
                        // three digits. For "PWOYESTEM025…" this slice is "YES", and the level
                        // slice at 9..12 is "025", parsed as 25. A reply shorter than twelve
                        // characters throws and lands in the outer catch, after the finally has
                        // closed both databases.
                        String switch_onoff = result.substring(3, 6);
                        boolean dev_update_flag = false;
                        boolean logfr_update_flag = false;
                        // Any stored state other than "On" counts as off, so only a "YES" record
                        // can switch it on.
                        if (device.getState().equals("On")) {
                            if (switch_onoff.equals("_NO")) {
                                device.setState("Off");
                                dev_update_flag = true;
                            }
                        } else {
                            if (switch_onoff.equals("YES")) {
                                device.setState("On");
                                dev_update_flag = true;
                            }
                        }
                        String value = result.substring(9, 12);
                        LogFire logFire = logFireDB.getDevice(device.getDeviceID());
                        if (!(logFire.getBurnerLevel() == Integer.parseInt(value))) {
                            logFire.setBurnerLevel(Integer.parseInt(value));
                            logfr_update_flag = true;
                        }



                        if (dev_update_flag)
                            deviceDB.updateDeviceState(device.getDeviceID(), device.getState());
                        if (logfr_update_flag)
                            logFireDB.updateDevice(logFire);
                    } finally {
                        logFireDB.close();
                        deviceDB.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
    }
}
