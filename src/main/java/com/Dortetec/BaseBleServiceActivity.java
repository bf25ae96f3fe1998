package com.Dortetec;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.Dortetec.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.Dortetec.Device.Device;
import com.Network.BluetoothLeService;
import com.torvoto.commands.BleInstrDoer;

import java.util.ArrayList;

/**
 * Binds BluetoothLeService for the screen, connects to one device on request, and builds the
 * BleInstrDoer once the remote's UART characteristic is found. Replies from the remote are kept
 * for the doer until it resets them.
 */
public abstract class BaseBleServiceActivity extends Activity implements BleAsyncTaskCompleteListener, BluetoothLeService.Listener {
    private static final String TAG = "BaseBleServiceActivity";

    protected Context mContext = this;
    protected BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;
    protected BleInstrDoer bleInstrDoer;
    protected BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener = this;

    /**
     * The device to connect to, kept until the service is bound.
     */
    private Device bleDevice;
    private boolean mBound = false;
    private final ArrayList<String> bleResponse = new ArrayList<>();

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boolean ready = service instanceof BluetoothLeService.LocalBinder;
            if (ready) {
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                ready = mBluetoothLeService.initialize();
            }
            if (ready) {
                mBluetoothLeService.setListener(BaseBleServiceActivity.this);
                if (bleDevice != null) connectDevice(bleDevice);
            } else if (bleDevice != null) {
                onConnectFailed();
            }
            bluetoothServiceReady(ready);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        mBound = bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            bluetoothServiceReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The link is closed only by the screen that asked for it.
        if (bleDevice != null) bleServiceClose();
        unRegisterService();
        super.onDestroy();
    }

    /**
     * Connects now if the service is bound, otherwise as soon as it is.
     */
    protected void connectDevice(Device device) {
        bleDevice = device;
        if (mBluetoothLeService != null && !mBluetoothLeService.connect(device.getDeviceAddress())) {
            onConnectFailed();
        }
    }

    public void unRegisterService() {
        if (mBound) {
            mBound = false;
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
    }

    public void bleServiceClose() {
        if (mBluetoothLeService != null) mBluetoothLeService.close();
        bleInstrDoer = null;
    }

    public void cleanSelectedDev() {
        bleDevice = null;
    }

    /**
     * Called once the service is bound, or with false when it can not be used.
     */
    public void bluetoothServiceReady(boolean ready) {
    }

    public void onBleGattConnect() {
        Log.d(TAG, "onBleGattConnect");
    }

    public void onBleGattDisconnect() {
        Log.d(TAG, "onBleGattDisconnect");
    }

    public void onBleGattDataReceived(String data) {
        Log.d(TAG, "onBleGattDataReceived: " + data);
    }

    /**
     * Builds the BleInstrDoer on the remote's UART characteristic; it stays null when the remote
     * has none.
     */
    public void onBleGattServiceDiscovered() {
        BluetoothGattCharacteristic uart = mBluetoothLeService == null ? null : mBluetoothLeService.getUartCharacteristic();
        if (uart == null) {
            Log.e(TAG, "onBleGattServiceDiscovered: no UART characteristic");
            return;
        }
        mBluetoothLeService.setCharacteristicNotification(uart, true);
        bleInstrDoer = new BleInstrDoer(bleDevice, uart, uart, mBluetoothLeService, bleAsyncTaskCompleteListener);
    }

    @Override
    public void onGattConnected() {
        onBleGattConnect();
    }

    @Override
    public void onGattDisconnected() {
        onBleGattDisconnect();
    }

    @Override
    public void onGattServicesDiscovered() {
        onBleGattServiceDiscovered();
    }

    /**
     * Runs on the thread that delivers the notification; the UI hook runs on the UI thread.
     */
    @Override
    public void onGattDataReceived(final String data) {
        synchronized (bleResponse) {
            bleResponse.add(data);
        }
        runOnUiThread(() -> onBleGattDataReceived(data));
    }

    @Override
    public void resetBleResponse() {
        synchronized (bleResponse) {
            bleResponse.clear();
        }
    }

    @Override
    public ArrayList<String> getBleResponse() {
        synchronized (bleResponse) {
            return new ArrayList<>(bleResponse);
        }
    }

    /**
     * A Wi-Fi scan answer comes in several notifications; this joins them.
     */
    @Override
    public String getWiFiResponse() {
        StringBuilder sb = new StringBuilder();
        for (String part : getBleResponse()) sb.append(part);
        return sb.toString();
    }

    @Override
    public void onConnectFailed() {
        Log.e(TAG, "onConnectFailed: " + (bleDevice == null ? null : bleDevice.getDeviceAddress()));
    }

    @Override
    public void onBattTaskComplete(int battery_value) {
    }

    @Override
    public void onInsideTempTaskComplete(int inside_temp_value) {
    }

    @Override
    public void onActionCommandsTaskComplete(boolean result, String taskIdx, ArrayList<String> response) {
        onActionCommandsTaskComplete(result, taskIdx);
    }
}
