/*
 * Shows the result of a battery check and passes the level to a listener. The constructor picks
 * the replacement battery text from the selected device's name, using an ordered table of name
 * patterns. doInBackground clears the listener's stored BLE replies. onPostExecute runs on the UI
 * thread and branches on the value. A low level opens a warning dialog whose OK button fires the
 * callback, the -1 and -2 codes show a toast first, and other values call back at once.
 */
package com.Dortetec.Device.BleAsyncInterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torvoto.commands.BleInstrDoer;
import com.torvoto.db.DeviceDB;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BatteryCheckingAsyncTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "BatteryCheckingTask";
    private static final String BATT_REP_PATTERN = "OK\\+Get:\\d*" ;
    private BleAsyncTaskCompleteListener callback;
    private Context mContext;
    private BleInstrDoer bleWorker;
    /**
     * Text placed in the low-battery message; it is set once, in the constructor.
     */
    private String replaceBatteryType = "";

    //Device name patterns mapped to the battery type, more specific patterns first
    private static HashMap<String, String> nameToBatteryType = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, and decideBattTypeByName returns the value for the
        // first key that the whole name matches, so "BEC-T5" gets the CR 2032 text before the
        // broader "BEC-.*" is tried.
        nameToBatteryType.put("BEC-[UT].*", "A CR 2032 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-[ED].*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BND-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("H&G-.*", "3 x AAA BATTERIES");
        // Fallback read by key when nothing matches; as a regex it would only match a name spelled
        // exactly "default".
        nameToBatteryType.put("default", "NEW BATTERIES");
    }


    public BatteryCheckingAsyncTask(Context context, BleInstrDoer worker, BleAsyncTaskCompleteListener listener) {
        mContext = context;
        this.bleWorker = worker;
        this.callback = listener;
        // The worker must have a selected device with a non-null name, because String.matches is
        // called on that name.
        replaceBatteryType = decideBattTypeByName(bleWorker.getSelected_dev().getName());  //Initialise the battery type
    }

    /**
     *Works out which battery type to display based on the device name
     * @param name
     */
    public static String decideBattTypeByName(String name){
        //Iterate through all the keys
        for(String key: nameToBatteryType.keySet() ){
            // matches tests the whole string, so "XBEC-1" fits no BEC pattern and falls through to
            // the "NEW BATTERIES" text.
            if( name.matches(key)) {
                return nameToBatteryType.get(key);
            }
        }
        Log.d(TAG, "decideTypeByName : default type");
        return nameToBatteryType.get("default");   //Return the default
    }


    @Override
    protected Integer doInBackground(Void... params) {
        int act_battery_value = -1;
        // Clears the listener's stored replies and hands -1 to onPostExecute, which treats -1 as a
        // failed read.
        callback.resetBleResponse();    //Reset the ble respose to clear previous battery values
        return act_battery_value;
    }



    @Override
    protected void onPostExecute(final Integer battery_value) {
        Log.d(TAG, "onPostExecute: battery value: " + battery_value);
        final Toast toast = Toast.makeText(mContext, "Can not access battery level.", Toast.LENGTH_SHORT);
        // Non-negative values are levels; -1 and -2 are failure codes that also show the toast;
        // any other negative value calls back without a message.
        if (battery_value >= 0) {

            // Levels 0 to 76 count as low: 50 opens the warning dialog and calls back on OK, while
            // 77 or 80 call back at once.
            if(battery_value < 77) {

                //Created an alert dialog
                String message = "THE DEVICE BATTERY IS LOW. \nPLEASE REPLACE ASAP WITH " + replaceBatteryType + ".";

                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("LOW BATTERY WARNING");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onBattTaskComplete(battery_value);  //Make the callback

                    }
                });

                // The callback runs only once the user presses OK.
                builder.show();

            }
            else {
                callback.onBattTaskComplete(battery_value);  //Make the callback
            }
        }
        else if(battery_value == -1) {
            Log.e(TAG, "onPostExecute : Something wrong happens, sleeping thread is interrupted.");
            toast.show();
            callback.onBattTaskComplete(battery_value);
        }
        else if(battery_value == -2) {
            Log.e(TAG, "onPostExecute Ble worker is null, logic error.");
            toast.show();
            callback.onBattTaskComplete(battery_value);
        }
        else{
            callback.onBattTaskComplete(battery_value);
        }
    }

    private int extractBatteryValue(String rep) {
        String[] temp = rep.split(":",2);
        return Integer.valueOf(temp[1]);
    }


    private void savingDevice(){
        DeviceDB database = new DeviceDB(mContext);
        database.open();
        database.updateDevice(callback.getDevice());
        database.close();
    }

}
