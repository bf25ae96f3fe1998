package com.Dortetec.Device;

import android.os.Bundle;
import android.widget.Toast;

import com.Dortetec.BaseBleServiceActivity;
import com.torvoto.db.DeviceDB;

/**
 * Base of a device screen. The device comes in the "Device" extra; over BLE (TELE_MOD_CURNT 1)
 * the screen connects to it, over Wi-Fi (TELE_MOD_CURNT 2) it only sets up the cloud UI.
 */
public abstract class DeviceBaseBleActivity extends BaseBleServiceActivity {

    public Device selected_dev;
    protected DeviceDB deviceDB;
    /**
     * 1 = BLE, 2 = Wi-Fi (the device is reached through the cloud).
     */
    protected int TELE_MOD_CURNT;
    protected boolean mIsProcessing = false;
    private boolean mIsConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected_dev = (Device) getIntent().getSerializableExtra("Device");
        deviceDB = new DeviceDB(this);
        TELE_MOD_CURNT = (selected_dev.isCloudInternetConnected() == 1) ? 2 : 1;
    }

    /**
     * Runs onCreateInit once, after the subclass's onCreate has set its views and before
     * onResume.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onCreateInit();
    }

    public void onCreateInit() {
        if (TELE_MOD_CURNT == 1) {
            startProcessingUI();
            connectDevice(selected_dev);
        } else {
            cloudUIModeInit();
        }
    }

    /**
     * True once the remote's services are found and commands can be sent.
     */
    public boolean getmIsConnected() {
        return mIsConnected;
    }

    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        mIsConnected = (bleInstrDoer != null);
        endProcessingUI();
    }

    @Override
    public void onBleGattDisconnect() {
        super.onBleGattDisconnect();
        mIsConnected = false;
        endProcessingUI();
    }

    @Override
    public void onConnectFailed() {
        super.onConnectFailed();
        endProcessingUI();
        bleFailureWarning();
    }

    @Override
    public Device getDevice() {
        return selected_dev;
    }

    public void startProcessingUI() {
        mIsProcessing = true;
    }

    public void endProcessingUI() {
        mIsProcessing = false;
    }

    /**
     * Wi-Fi mode: subclasses set up their cloud UI here.
     */
    public void cloudUIModeInit() {
    }

    public void bleFailureWarning() {
        Toast.makeText(this, "Bluetooth command failed. Please move closer to the remote and try again.", Toast.LENGTH_LONG).show();
    }
}
