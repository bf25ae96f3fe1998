// Stands in for an HM-10-style BLE remote board (a blind remote, or the Wi-Fi hub that takes JSON over BLE),
// on Robolectric's Bluetooth shadows. It advertises its name, address and RSSI to the phone's scans, accepts
// GATT connections with its one UART characteristic (FFE1), and answers each command written to it from its
// own state: AT+PIOxy sets pin x to y (OK+PIOx:y; these boards read pin 7 back inverted, as BleInstructions
// expects), AT+BATT? and AT+TEMP? give its battery level and temperature (OK+Get:<value>),
// and each packet of a JSON command is acknowledged with OK+GotIt, the Wi-Fi credentials it carries kept.
// Tests grant BLUETOOTH_CONNECT and BLUETOOTH_SCAN (and location for TapNGoActivity) as a user would.
package standin.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.Network.BluetoothLeService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInRemote {

    private static final UUID UART_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UART = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** How often the board advertises while the phone scans. */
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private static final Pattern PIO = Pattern.compile("AT\\+PIO([0-9A-B])([01])");
    private static final char INVERTED_PIN = '7';

    /** The application whose binds of BluetoothLeService are answered (Robolectric makes one per test). */
    private static Application boundFor;

    private final String name;
    private final String address;
    private final int rssi;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<Character, Character> pins = new TreeMap<>();
    private final StringBuilder jsonPackets = new StringBuilder();
    private volatile boolean answering = true;
    private int battery = 90;
    private String temperature = "22.5";
    private String ssid;
    private String password;

    private StandInRemote(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /**
     * Powers a remote on near the phone: Bluetooth is on, BluetoothLeService can be bound as Android
     * would bind it, the remote advertises to the phone's scans and takes connections to its address.
     */
    public static StandInRemote install(Application app, String name, String address, int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        if (boundFor != app) {
            boundFor = app;
            Intent intent = new Intent(app, BluetoothLeService.class);
            BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
        }
        StandInRemote remote = new StandInRemote(name, address, rssi);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(remote::accept);
        remote.advertise(adapter, device);
        return remote;
    }

    /** Every command written to the remote, in order (a JSON command as its packets). */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** False: the remote still takes connections and commands but answers none. */
    public StandInRemote answering(boolean answering) {
        this.answering = answering;
        return this;
    }

    public synchronized StandInRemote battery(int level) {
        battery = level;
        return this;
    }

    public synchronized StandInRemote temperature(String celsius) {
        temperature = celsius;
        return this;
    }

    /** The Wi-Fi network name and password last received, or null. */
    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String password() {
        return password;
    }

    private void advertise(BluetoothAdapter adapter, BluetoothDevice device) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                        callback.onLeScan(device, rssi, new byte[0]);
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null)
                        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks()))
                            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                                    new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
                } catch (ConcurrentModificationException e) {
                    // a scan started or stopped on another thread meanwhile: the next advertisement reaches it
                }
                main.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        }, ADVERTISING_INTERVAL_MS);
    }

    /** A phone connects: the remote offers its UART service, and answers what is written to it. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UART,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        BluetoothGattCallback phone = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                String reply = answer(new String(characteristic.getValue(), StandardCharsets.UTF_8));
                if (reply != null) {
                    characteristic.setValue(reply.getBytes(StandardCharsets.UTF_8));
                    phone.onCharacteristicChanged(g, characteristic);
                }
            }
        });
        main.post(() -> shadowGatt.notifyConnection(address));
    }

    /** The reply to one written command, from the remote's state; null when it gives none. */
    private synchronized String answer(String command) {
        received.add(command);
        String reply = null;
        Matcher pio = PIO.matcher(command);
        if (!answering) {
            System.out.println("StandInRemote " + name + " <- " + command + " (not answering)");
            return null;
        }
        if (jsonPackets.length() > 0 || command.startsWith("{")) {
            jsonPackets.append(command);
            reply = "OK+GotIt";
            takeJson();
        } else if (pio.matches()) {
            char pin = pio.group(1).charAt(0);
            pins.put(pin, pio.group(2).charAt(0));
            char level = pins.get(pin);
            if (pin == INVERTED_PIN) level = level == '0' ? '1' : '0';
            reply = "OK+PIO" + pin + ":" + level;
        } else if (command.equals("AT+BATT?")) {
            reply = "OK+Get:" + battery;
        } else if (command.equals("AT+TEMP?")) {
            reply = "OK+Get:" + temperature;
        }
        System.out.println("StandInRemote " + name + " <- " + command + " -> " + reply);
        return reply;
    }

    /** Once the packets received make a whole JSON command, keeps what it sets. */
    private void takeJson() {
        JSONObject json;
        try {
            json = new JSONObject(jsonPackets.toString());
        } catch (JSONException e) {
            return; // more packets to come
        }
        jsonPackets.setLength(0);
        JSONObject params = json.optJSONObject("params");
        if ("SetWiFiCredentials".equals(json.optString("method")) && params != null) {
            ssid = params.optString("ssid");
            password = params.optString("password");
        }
    }
}
