/*
 * Wraps one BluetoothGatt connection. A client binds, calls initialize, sets a Listener and then
 * calls connect. The GATT callback reports connection and service discovery. After that,
 * getUartCharacteristic finds FFE1 so sendStringCommand can write to it and
 * setCharacteristicNotification can turn on replies. mBluetoothGatt and mBluetoothDeviceAddress
 * are the shared state: connect reuses the link for the same address and replaces it for another
 * one, and close clears both. Unbinding closes the link and drops the listener.
 */
package com.Network;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bound service holding the GATT link to one remote. The remotes are HM-10 style boards: AT
 * commands go out and replies come back on the one UART characteristic (FFE1).
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    public static final UUID UUID_HM_RX_TX = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor. Writing it tells the remote whether
     * to push notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Connection events are posted to the main thread. onGattDataReceived is called on the thread
     * that delivers the notification, so a reply is stored before the writer checks for it.
     */
    public interface Listener {
        void onGattConnected();
        void onGattDisconnected();
        void onGattServicesDiscovered();
        void onGattDataReceived(String data);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Moves connection events from the Binder thread that runs BluetoothGattCallback onto the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private Listener mListener;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange: status " + status + " state " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The connected event is posted before discovery starts. The listener hears
                // onGattServicesDiscovered later, and only on GATT_SUCCESS.
                mHandler.post(() -> { if (mListener != null) mListener.onGattConnected(); });
                // The gatt passed in is used: this may run before connectGatt has returned.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect does not close the gatt, so a later connect to the same address
                // reuses it.
                mHandler.post(() -> { if (mListener != null) mListener.onGattDisconnected(); });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is only logged, and the listener gets no call.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.post(() -> { if (mListener != null) mListener.onGattServicesDiscovered(); });
            } else {
                Log.e(TAG, "onServicesDiscovered: status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Read once into a local so a concurrent setListener(null) or onUnbind cannot null it
            // between the check and the call.
            Listener listener = mListener;
            if (value != null && listener != null) {
                // Decoded as UTF-8 once per notification, so a reply split over two notifications
                // arrives as two strings.
                listener.onGattDataReceived(new String(value, StandardCharsets.UTF_8));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The gatt is released before the listener is cleared, so no connection outlives the
        // unbind.
        close();
        mListener = null;
        return super.onUnbind(intent);
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService can return null, so both a missing manager and a missing adapter end in
        // false.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts a connection; the result comes through the listener. False when the address is not
     * a Bluetooth address or there is no adapter.
     */
    public boolean connect(String address) {
        // checkBluetoothAddress accepts only upper-case hex such as "00:11:22:AA:BB:CC", so a
        // lower-case address is refused here.
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e(TAG, "connect: can not connect to " + address);
            return false;
        }
        // For the address of the held gatt, the link is reconnected instead of a new gatt being
        // made.
        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
            return mBluetoothGatt.connect();
        }
        // Any previous link is closed first so only one gatt is held. close also clears the stored
        // address.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothDeviceAddress = address;
        // autoConnect false makes a direct connection attempt to this one device.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        // With no gatt held, a second call returns at once.
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    /**
     * The UART characteristic of the connected remote, or null before discovery or when it has
     * none.
     */
    public BluetoothGattCharacteristic getUartCharacteristic() {
        if (mBluetoothGatt == null) return null;
        // Returns the first service that has FFE1. Before discovery getServices is empty, so the
        // result is null.
        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_HM_RX_TX);
            if (characteristic != null) return characteristic;
        }
        return null;
    }

    public void sendStringCommand(BluetoothGattCharacteristic characteristic, String command) {
        // Sent as UTF-8 bytes with nothing appended, so "AT" goes out as two bytes.
        characteristic.setValue(command.getBytes(StandardCharsets.UTF_8));
        sendByteCommand(characteristic);
    }

    /**
     * Writes the value already set on the characteristic.
     */
    public void sendByteCommand(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = mBluetoothGatt;
        // writeCharacteristic returns false while another GATT operation is pending. Such a write
        // is logged and not queued.
        if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
            Log.e(TAG, "sendByteCommand: write failed");
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) return;
        // This only routes notifications to this app locally. The descriptor write below is what
        // makes the remote send them.
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without a CCC descriptor, only the local flag changes.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }
}
