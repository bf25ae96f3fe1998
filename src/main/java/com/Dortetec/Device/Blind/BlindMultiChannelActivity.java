/*
 * Android screen for a multi-channel blind, built on BlindActivity. setUpDeviceScreenUI sets the
 * layout, binds its views and wraps selected_dev in selected_blindMC; onCreate then fills five
 * channel-name edit fields and hides the slider. UP, STOP, DOWN and the channel dots take one of
 * two routes. When TELE_MOD_CURNT is 1 they go over Bluetooth through connectingOperationBle.
 * Otherwise, if the blind reports a cloud connection, they go through ioTHandler.publish with
 * current_channel. The task-complete callbacks restore the buttons through onConnected. The
 * settings page saves edited names to deviceDB, enableAlexa builds and uploads a zone JSON file,
 * and the Google Assistant methods call RestApiClient.
 */
package com.Dortetec.Device.Blind;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.Login.AppHelper;
import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Dortetec.RestApiClient;
import com.PreferenceHelper;
import com.ramotion.fluidslider.FluidSlider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Multi Channel UI. Contain 5 text views for channel names, 3 image buttons for UP, STOP, and DOWN and another 6 image
 * buttons for selecting channel.
 * */

public class BlindMultiChannelActivity extends BlindActivity {
    /**
     * Dots 1 to 5 pick single channels and dot 6 picks all of them; bBlindChannelBtnOnClick paints
     * the picked dots green and resetDotColor turns them silver again.
     */
    ImageButton imgChannelDot1;
    ImageButton imgChannelDot2;
    ImageButton imgChannelDot3;
    ImageButton imgChannelDot4;
    ImageButton imgChannelDot5;
    ImageButton imgChannelDot6;

    /**
     * Set on each setUpDeviceScreenUI call, so they point at the views of the layout last set on
     * this screen.
     */
    TextView textChannel1;
    TextView textChannel2;
    TextView textChannel3;
    TextView textChannel4;
    TextView textChannel5;

    /**
     * -1 means no channel picked since the last resume, 0 means all channels, and 1 to 5 are
     * single channels. Cloud UP, DOWN and STOP send this value as it stands, so a press before
     * any dot is tapped publishes -1.
     */
    int current_channel;

    /**
     * Rebuilt from selected_dev on each setUpDeviceScreenUI call; battery level, state, channel
     * flags and channel names are all read from this object.
     */
    BlindMultiChannel selected_blindMC;
    /**
     * Entry i is the database column for channel i+1, so its order must match channelList;
     * updateChannelName picks the column by the same index it reads the text from.
     */
    private ArrayList<String> dbChannelColumns = new ArrayList<>();
    /**
     * Index 0 to 4 holds the name field for channels 1 to 5; updateChannelName, buildDeviceInJSON
     * and enableGoogleAssist read the current, possibly unsaved, text from these fields.
     */
    private EditText [] channelList = new EditText[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById below only finds ed1 to ed5 if a layout containing them is already set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        dbChannelColumns.add("device_channel_1_name");
        dbChannelColumns.add("device_channel_2_name");
        dbChannelColumns.add("device_channel_3_name");
        dbChannelColumns.add("device_channel_4_name");
        dbChannelColumns.add("device_channel_5_name");

        // Linking channelList to the edit texts
        channelList[0] = findViewById(R.id.ed1);
        channelList[1] = findViewById(R.id.ed2);
        channelList[2] = findViewById(R.id.ed3);
        channelList[3] = findViewById(R.id.ed4);
        channelList[4] = findViewById(R.id.ed5);

        // Fill the edit texts with the corresponding details
        for (int i = 0; i < 5; i++) {
            String s = selected_dev.getChannelNameBasedOnIndex(i);

            channelList[i].setText(s);
        }

        mSlider.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the channel choice, for example after coming back from
        // BlindSettingsActivity, so a cloud command never reuses a channel picked before the
        // screen was left.
        current_channel = -1;
    }

    @Override
    protected void setUpDeviceScreenUI(){
        // Setting the layout replaces the view tree, so every view field below must be looked up
        // again, or it would still point at views that are no longer shown.
        setContentView(R.layout.activity_blind_multi_channel);

        textChannel1 = findViewById(R.id.textChannel1);
        textChannel2 = findViewById(R.id.textChannel2);
        textChannel3 = findViewById(R.id.textChannel3);
        textChannel4 = findViewById(R.id.textChannel4);
        textChannel5 = findViewById(R.id.textChannel5);

        tvTitle = findViewById(R.id.blind_multi_channel_title);
        tvTitle.setText(selected_dev.getDescription());

        upButton = findViewById(R.id.bBlindUpButton);
        stopButton = findViewById(R.id.bBlindStopButton);
        downButton = findViewById(R.id.bBlindDownButton);

        pbUpButton = findViewById(R.id.pbUpButton);
        pbDownButton = findViewById(R.id.pbDownButton);
        pbStopButton = findViewById(R.id.pbStopButton);

        // Opaque blue; with SRC_IN each spinner keeps its shape and takes only this colour.
        int color = Color.argb(255, 28, 168, 255);
        pbUpButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbDownButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbStopButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);


        imgChannelDot1 = findViewById(R.id.imgChannel1);
        imgChannelDot2 = findViewById(R.id.imgChannel2);
        imgChannelDot3 = findViewById(R.id.imgChannel3);
        imgChannelDot4 = findViewById(R.id.imgChannel4);
        imgChannelDot5 = findViewById(R.id.imgChannel5);
        imgChannelDot6 = findViewById(R.id.imgChannel6);

        // Needs selected_dev to be set already, since both its id and the device itself go into
        // the new object.
        selected_blindMC = new BlindMultiChannel(selected_dev.getDeviceID(), selected_dev);

        // onBleGattServiceDiscovered checks this same string before it schedules the battery
        // refresh.
        name = "Multi Channel Blind Activity";

        // These fields of the base screen are pointed at this layout's own panels, so the shared
        // settings, calibration and audio handlers act on these views.
        settingPage = findViewById(R.id.setting_page_m);
        calibrationPage = findViewById(R.id.calibrationPage);

        mSlider = findViewById(R.id.mIndicatorSeekBar);

        audioPage = findViewById(R.id.audioPage);

        if(name.equals("Multi Channel Blind Activity")){
            isDisplayLightButton(selected_dev.getName());
        }
    }

    @Override
    public void onBleGattServiceDiscovered(){
        super.onBleGattServiceDiscovered();
        // The battery check waits 3000 ms on a Handler bound to the calling thread's looper; the
        // screen then shows the low or good image and message, depending on how getBattery_level
        // compares with Blind.BATTERY_CRITICAL_LEVEL.
        if(bleInstrDoer!= null && name.equals("Multi Channel Blind Activity")) {

            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                public void run() {
                    Log.v("BBB","The battery level is " + selected_blindMC.getBattery_level());

                    if(selected_blindMC.getBattery_level() < Blind.BATTERY_CRITICAL_LEVEL){                                  // If battery < 60%
                        batteryButton.setBackgroundResource(R.drawable.battery_low);
                        battery_image.setImageResource(R.drawable.battery_low);
                        battery_message.setText(battery_replacement_message);
                    }
                    else{                                                                          // If battery >= 60%
                        batteryButton.setBackgroundResource(R.drawable.battery_good);
                        battery_image.setImageResource(R.drawable.battery_good);
                        battery_message.setText("Battery health is good.");
                    }
                }
            }, 3000);   // Delay
        } else {
            Log.e(TAG, "onBleGattServiceDiscovered : bleInstrDoer is null in activity of"+selected_blindMC.getName());
        }
    }

    @Override
    public void onBattTaskComplete(int operation_param){

        // The blind with its new battery level is written between open and close, and then the
        // buttons leave their busy state; the isAlreadySet check below only logs.
        deviceDB.open();
        deviceDB.updateDevice(selected_blindMC);              // Store the battery level in local device info
        deviceDB.close();
        onConnected();

        if(!isAlreadySet()){
            Log.e(TAG, "onBattTaskComplete: Called the setting channel Alert");
        }

    }

    @Override
    public void onInsideTempTaskComplete(int operation_param){
        onConnected();
    }

    @Override
    public void onActionCommandsTaskComplete(boolean isSuccess, String operation_param){
        // Both outcomes end the busy state; only a failed command also shows the BLE failure
        // warning.
        if(isSuccess) {
            onConnected();
        }
        else{
            onConnected();
            bleFailureWarning();
        }
    }

    /**
     * Any state string other than exactly "Off", whatever its case, counts as set.
     */
    public boolean isAlreadySet() {
        // The blind is considered set when its state is not "Off"
        return !selected_blindMC.getState().equals("Off");
    }

    @Override
    public void bBlindUpButtonOnClick(View v){
        System.out.println("SSS UP BUTTON CLICK");
        // With TELE_MOD_CURNT at 1 the command goes over Bluetooth, but only when connected and
        // idle; otherwise the tap is dropped. In the other mode the cloud is used only if
        // isCloudInternetConnected() returns 1. If neither holds, the tap does nothing and no
        // spinner is shown.
        if(TELE_MOD_CURNT==1) {
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + getmIsConnected() + "; mIsProcessing: " + mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {

                onConnecting(pbUpButton);
                connectingOperationBle("UP");
            }
        }
        else if(selected_blindMC.isCloudInternetConnected()==1){
            onConnecting(pbUpButton);
            System.out.println("SSS Sending UP command to No."+current_channel);
            ioTHandler.publish("UP",current_channel);
        }

    }

    @Override
    public void bBlindDownButtonOnClick(View v){
        System.out.println("SSS DOWN BUTTON CLICK");
        // Same routing as the UP button, with the spinner on the DOWN button and "DOWN" as the
        // command.
        if(TELE_MOD_CURNT==1) {
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + getmIsConnected() + "; mIsProcessing: " + mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {

                onConnecting(pbDownButton);

                connectingOperationBle("DOWN");
            }
        }
        else if(selected_blindMC.isCloudInternetConnected()==1){
            onConnecting(pbDownButton);
            System.out.println("SSS Sending down command to No."+current_channel);
            ioTHandler.publish("DOWN",current_channel);
        }

    }

    @Override
    public void bBlindStopButtonOnClick(View v){
        System.out.println(selected_blindMC.isCloudInternetConnected() +"tester new");
        // Same routing as the UP button, with the spinner on the STOP button and "STOP" as the
        // command.
        if(TELE_MOD_CURNT==1) {
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + getmIsConnected() + "; mIsProcessing: " + mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {

                onConnecting(pbStopButton);
                connectingOperationBle("STOP");
            }
        }
        else if(selected_blindMC.isCloudInternetConnected()==1){
            onConnecting(pbStopButton);
            System.out.println("SSS Sending STOP command to No."+current_channel);
            ioTHandler.publish("STOP",current_channel);
        }
    }

    /**
     * Dots are reset and the static channel_arr is cleared before every pick, so only the new
     * choice stays marked. In Bluetooth mode "CHANNELBTNn" is sent at once, with no connected or
     * processing check, and current_channel is left unchanged. In cloud mode only current_channel
     * changes: for example, tapping dot 3 sets it to 3, so the next UP publishes ("UP", 3). If
     * neither mode applies, every dot stays silver.
     */
    public void bBlindChannelBtnOnClick(View v){
        resetDotColor();
        BlindMultiChannel.channel_arr.clear();
        switch (v.getId()) {
            case R.id.imgChannel1:
                if(TELE_MOD_CURNT==1) {
                    connectingOperationBle("CHANNELBTN1");
                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                }
                else if(selected_blindMC.isCloudInternetConnected()==1){

                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                    current_channel=1;
                }
                break;
            case R.id.imgChannel2:
                if(TELE_MOD_CURNT==1) {
                    connectingOperationBle("CHANNELBTN2");
                    imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                }
                else if(selected_blindMC.isCloudInternetConnected()==1){

                    imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                    current_channel=2;
                }break;
            case R.id.imgChannel3:
                if(TELE_MOD_CURNT==1) {
                    connectingOperationBle("CHANNELBTN3");
                    imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                }
                else if(selected_blindMC.isCloudInternetConnected()==1){

                    imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                    current_channel=3;
                }break;
            case R.id.imgChannel4:
                if(TELE_MOD_CURNT==1) {
                    connectingOperationBle("CHANNELBTN4");
                    imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                }
                else if(selected_blindMC.isCloudInternetConnected()==1){

                    imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                    current_channel=4;
                }break;
            case R.id.imgChannel5:
                if(TELE_MOD_CURNT==1) {
                    connectingOperationBle("CHANNELBTN5");
                    imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                }
                else if(selected_blindMC.isCloudInternetConnected()==1){

                    imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                    current_channel=5;
                }break;
            // The "all" dot paints all six dots green whatever the connection; in cloud mode
            // current_channel becomes 0, which cloud commands use for all channels.
            case R.id.imgChannel6:
                imgChannelDot6.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                if(TELE_MOD_CURNT==1) {
                    connectingOperationBle("CHANNELBTNALL");
                }
                else if(selected_blindMC.isCloudInternetConnected()==1){

                    current_channel=0;
                }break;
        }



    }

    /**
     * Before each Bluetooth operation the channel labels are refreshed from the blind's flags: a
     * flag of 1 shows the label with its stored name, and any other value hides it. The operation
     * then runs through deviceViewAsyncTask, which reports back through
     * bleAsyncTaskCompleteListener.
     */
    @Override
    protected void connectingOperationBle(String op_param) {
        Log.d(TAG, "connectingOperationBle , start do work");
        if(selected_blindMC.getIsChannel1()==1){
            textChannel1.setText(selected_blindMC.getChannel1_name());
            textChannel1.setVisibility(View.VISIBLE);
        }else{
            textChannel1.setVisibility(View.GONE);
        }
        if(selected_blindMC.getIsChannel2()==1){
            textChannel2.setText(selected_blindMC.getChannel2_name());
            textChannel2.setVisibility(View.VISIBLE);
        }else{
            textChannel2.setVisibility(View.GONE);
        }
        if(selected_blindMC.getIsChannel3()==1){
            textChannel3.setText(selected_blindMC.getChannel3_name());
            textChannel3.setVisibility(View.VISIBLE);
        }else {
            textChannel3.setVisibility(View.GONE);
        }
        if(selected_blindMC.getIsChannel4()==1){
            textChannel4.setText(selected_blindMC.getChannel4_name());
            textChannel4.setVisibility(View.VISIBLE);
        }else {
            textChannel4.setVisibility(View.GONE);
        }
        if(selected_blindMC.getIsChannel5()==1){
            textChannel5.setText(selected_blindMC.getChannel5_name());
            textChannel5.setVisibility(View.VISIBLE);
        }else {
            textChannel5.setVisibility(View.GONE);
        }

        selected_blindMC.deviceViewAsyncTask(mContext, bleInstrDoer, bleAsyncTaskCompleteListener, op_param);
    }

    @Override
    public void startProcessingUI() {
        // Shows spinners on all three command buttons at once, not only on the button that was
        // pressed.
        super.startProcessingUI();

        onConnecting(pbDownButton);
        onConnecting(pbStopButton);
        onConnecting(pbUpButton);
    }

    @Override
    public void endProcessingUI(){
        // onConnected clears the busy state set by startProcessingUI or onConnecting.
        super.endProcessingUI();
        onConnected();
    }

    public static void setInsideTemp(float t) {
        // Converts Celsius to Fahrenheit and rounds up: 21.3 gives 70.34 and shows 71, while 20
        // gives exactly 68 and shows 68. The method is static, so it writes to the static
        // insideTemp view.
        double f = t * 1.8 + 32;
        insideTemp.setText(String.valueOf((int) Math.ceil(f)));
    }

    private void adjustDotsNumber(int chNumber) {
        // 4 hides dots 5 and 6, 5 hides dot 6, and any other count leaves all six dots as they
        // are.
        switch (chNumber) {
            case 4:
                imgChannelDot5.setVisibility(View.GONE);
                imgChannelDot6.setVisibility(View.GONE);
                break;
            case 5:
                imgChannelDot6.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    private void resetDotColor() {
        imgChannelDot1.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot2.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot3.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot4.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot5.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot6.setBackgroundResource(R.drawable.dot_silver);
    }

    @Override
    protected void isDisplayLightButton(String deviceName) {

        pbLightButton = findViewById(R.id.pbLightButton);
        lightButton = findViewById(R.id.lightButton);
        lightButtonLayout = findViewById(R.id.lightButtonLayout);

        // Only device names containing "BND-L" get the light button. Its tap acts only in
        // Bluetooth mode while connected and idle, and then sends "LIGHT"; in cloud mode a tap
        // does nothing.
        if (deviceName.contains("BND-L")) {
            lightButtonLayout.setVisibility(View.VISIBLE);
            lightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TELE_MOD_CURNT == 1) {
                        if (getmIsConnected() && !mIsProcessing) {
                            onConnecting(pbLightButton);
                            connectingOperationBle("LIGHT");
                        }
                    }
                }
            });
        }
        else {
            lightButtonLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void settingPageOkOnClick(View v) {
        settingPage.setVisibility(View.GONE);

        // change temperature unit
        updateTemperatureUnit();

        // updateChannelName uses deviceDB but does not open it, so a single open and close wraps
        // all five updates.
        deviceDB.open();
        for (int i = 0; i < 5; i++) {
            updateChannelName(i);
        }
        deviceDB.close();

    }

    @Override
    public void settingButtonOnClick(View v) {
        super.settingButtonOnClick(v);
    }

    /**
     * "Channel on/off" on the settings page: opens BlindSettingsActivity with this blind as the
     * database holds it now, so it shows the channel names and switches as last saved.
     */
    public void channelSettingsOnClick(View v) {
        deviceDB.open();
        // The stored copy is read fresh, so unsaved edits in the name fields are not passed on.
        Device stored = deviceDB.getDevice(selected_dev.getDeviceID());
        deviceDB.close();
        Intent intent = new Intent(this, BlindSettingsActivity.class);
        intent.putExtra("Zone", zone);
        // Two extras carry the device: a copy made by the Device copy constructor, and the stored
        // object itself.
        intent.putExtra("Device", new Device(stored));
        intent.putExtra("selected_blindMC", stored);
        startActivity(intent);
    }

    @Override
    public void audioButtonOnClick(View v) {  //audio Button Click
        super.audioButtonOnClick(v);
    }

    @Override
    public void audioFoldOnClick(View v) {
        super.audioFoldOnClick(v);
    }

    @Override
    public void audioNextOnClick(View v) {
        super.audioNextOnClick(v);
    }

    @Override
    public void audioPauseOnClick(View v) {
        super.audioPauseOnClick(v);
    }

    @Override
    public void audioPlayOnClick(View v) {
        super.audioPlayOnClick(v);
    }

    @Override
    public void audioPreviousOnClick(View v) {
        super.audioPreviousOnClick(v);
    }

    @Override
    public void batteryButtonOnClick(View v) {
        super.batteryButtonOnClick(v);
    }

    private void updateChannelName(int channelNumber) {
        // Empty text skips the write and keeps the name already stored. For example, channelNumber
        // 2 with text "Kitchen" sets column device_channel_3_name to "Kitchen" and logs Channel
        // NO.3; a return value above 0 is logged as success, and any other value as a failure.
        String s = channelList[channelNumber].getText().toString();
        String device_id = Integer.toString(selected_blindMC.getDeviceID());
        if (device_id != null) {
            if (s.length() > 0){
                int cn = channelNumber + 1;
                Log.v("SSS", " Channel " + cn + "'s title is " + s+" with device_hub id ="+device_id);
                int device_id_int = Integer.parseInt(device_id);
                if(deviceDB.updateDeviceName(device_id_int, s, dbChannelColumns.get(channelNumber)) > 0){
                    Log.d(TAG, "settingPageOkOnClick: Change name successful for Channel NO."+cn);
                }
                else {
                    Log.e(TAG, "settingPageOkOnClick: Something went wrong when changing name for Channel NO."+cn);
                }
            }
            else {
                Log.v(TAG, "nothing entered to rename channel no."+(channelNumber+1));
            }
        }

    }

    // build each device_hub JSON object in the zone JSON file for the user uploading
    private JSONObject buildDeviceInJSON(int channelNumber) throws  JSONException {
        // Index 0 to 4 gives one entry per channel, named from its edit field: index 2 gives chn 3
        // with the third field's text. Index 5 gives the extra entry that drives all channels.
        JSONObject deviceJson = new JSONObject();
        // remove the colons if any has
        String mac = selected_dev.getDeviceAddress().replace(":", "");

        if (channelNumber == 5){                                        // controls All (_ALL)

            deviceJson.put("nam", "All");                       // name of the Channel
            deviceJson.put("chn", 0);                           // channel number ranging from 0 to 5, 0 stands for ALL
        }
        else {

            deviceJson.put("nam", channelList[channelNumber].getText().toString());    // name of the Channel
            deviceJson.put("chn", channelNumber+1);             // channel number ranging from 0 to 5, 0 stands for ALL
        }
        deviceJson.put("dsc", "Blinds");                        // Description of the device_hub
        deviceJson.put("bMAC", mac);                            // Bluetooth MAC, remove the colons if any has
        String hubID = PreferenceHelper.read("hub id alexa", "N/A");
        // Without a hub id, a dialog is shown and null is returned, so nothing is built or uploaded.
        if (!hubID.equals("N/A")){
            deviceJson.put("hbID", hubID);                          // saved hub id
        }
        else {
            dialogHandler.displayDialog("Hub Connection","No hub is connected to this device_hub. Please set up the hub and try again.","OK","DO NOTHING");
            return null;
        }
        // The four fields below are always 0 in every entry built here.
        deviceJson.put("man", "Acme");                          // manufacturer name
        deviceJson.put("btN", selected_dev.getName());          // device name
        deviceJson.put("sDy", 0);
        deviceJson.put("swM", 0);
        deviceJson.put("AAC", 0);
        deviceJson.put("Swp", 0);
        return deviceJson;
    }
    @Override
    public void enableAlexa(){

        // App name
        String apName = getResources().getString(R.string.app_name);

        //  JSONArray for devices
        JSONArray devicesArray = new JSONArray();
        JSONObject deviceJson= new JSONObject();

        // JSONObject for zones
        JSONObject zoneJson = new JSONObject();


        try {
            // THIS IS THE PART WHERE NEW JSON OBJ ARE CREATED

            for (int i = 0; i <= 5; i++) {    // <= as there is an extra entry that drives all channels
                //   append an object of 'devices' to 'devicesArray'

                deviceJson = buildDeviceInJSON(i);
                if (deviceJson == null) {
                    return;
                }

                devicesArray.put(deviceJson);
            }

            /*
         * fetch any config set for alexa devices in the preferences
         * if there is a config, append the zone to its 'zones'
         * if not, start from an empty zone list
         */
            String zonesJSON = PreferenceHelper.read("","{\"zones\":[]}");                     // currently saved config string

            if (zonesJSON.isEmpty()) {
                Log.e(TAG, "enableAlexa: NO CONFIG FOR ALEXA");
                return;
            }

            // there is a config; fetch the JObj
            JSONObject zonesJSONObj = new JSONObject(zonesJSON);


            // fetch the current zones of the config
            JSONArray zonesArray = zonesJSONObj.getJSONArray("zones");



            zoneJson.put("apNm", apName);
            zoneJson.put("zNm", zone.getName());
            zoneJson.put("zLoc",zone.getLocation());
            zoneJson.put("zLat",Double.toString(zone.getLatitude()));
            zoneJson.put("zLon",Double.toString(zone.getLongitude()));
            zoneJson.put("devices",devicesArray);                     // attaching devicesArray to zone JSOn object



            zonesArray.put(zoneJson);                                 // attach zoneJson to the zonesArray

            // set updated zones and config
            zonesJSONObj.put("zones", zonesArray);
            System.out.println("SSS alexa ="+zonesJSONObj.toString());
            // The temp file name starts with the Cognito sub and ends in .json. createTempFile
            // throws IllegalArgumentException for a prefix shorter than three characters, and the
            // generic catch below handles that. The writer is closed before uploadtos3, so the
            // whole text is in the file when it is uploaded.
            File jObjFile = File.createTempFile(AppHelper.getCognitoSub(),".json");
            BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(jObjFile), StandardCharsets.UTF_8));

            // jObjFile writing
            bufferedWriter.write(zonesJSONObj.toString());
            bufferedWriter.close();

            System.out.println("SSS Alexa Creating file Done.");
            uploadtos3(getApplicationContext(),jObjFile);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "enableAlexa: Json exception");
        }

        catch (Exception e) {
            Log.e(TAG, "enableAlexa: ");
            e.printStackTrace();
        }
    }

    @Override
    public void enableGoogleAssist() {

        // hub id saved in the preferences
        String hubid = PreferenceHelper.read("hub id alexa", "N/A");


        // The Cognito id and user id are read before the hub check, so this happens even when the
        // method then stops at the dialog.
        String cognito_id = AppHelper.getCognitoSub();

        String username = AppHelper.getPool().getCurrentUser().getUserId() ;

        if (hubid.equals("N/A")) {
            dialogHandler.displayDialog("Hub Connection", "No hub is connected to this device_hub. Please set up the hub and try again.", "OK", "DO NOTHING");
            return;
        }
        // The device id is "CON" followed by the Bluetooth address without colons; the hub id is
        // passed without its first two characters.
        String device_id = "CON" + selected_dev.getDeviceAddress().replace(":", "");

        String[] channel_name = new String[5];
        // Names come straight from the edit fields, so text not yet saved with the settings OK
        // button is sent as well.
        for(int i=0; i<5; i++){
            channel_name[i] = channelList[i].getText().toString();
        }

        RestApiClient client = new RestApiClient(this);
        client.addMultiChannelDevicesToGoogleActions(cognito_id, hubid.substring(2), channel_name, selected_blindMC.getName(), device_id, username);


    }


    @Override
    public void disableGoogleAssist(){
        // The device to delete is found by the Cognito id and the blind's name, not by its
        // address.
        RestApiClient client = new RestApiClient(this);

        String cognito_id = AppHelper.getCognitoSub();

        client.deleteExistingDeviceMultiChannel(cognito_id, selected_blindMC.getName());
    }

}
