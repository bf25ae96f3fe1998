/*
 * Scans for nearby Bluetooth LE devices whose advertised name fully matches a model pattern and,
 * when one is held close, opens the add-device flow for the current zone. onCreate reads the zone
 * from the intent, loads that zone's non-Weather devices once, then checks the location
 * permission. Scanning starts from checkPermission, onRequestPermissionsResult or onResume, and
 * stops in onPause or when a five-minute timer runs out. The first accepted result shows the
 * overlay, vibrates, clears mScanning so later results are dropped, and 600 ms later starts
 * BleTapAddDevice with the zone, name and address.
 */
package com.Dortetec.Kotlin

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.Dortetec.AddDeviceActivity
import com.Dortetec.BleTapAddDevice
import com.Dortetec.Device.Device
import com.Dortetec.Device.WeatherHideTests.Weather
import com.Dortetec.R
import com.Dortetec.Zone
import com.Dortetec.ZonesActivity
import com.torvoto.db.DeviceDB

import java.util.regex.Pattern

class TapNGoActivity : Activity() {

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 233
    private val SCAN_PERIOD = 300000L // scanning stops after five minutes
    /**
     * RSSI in dBm: a result at -55 passes (-55 >= -60), while one at -75 is only logged.
     */
    private val CUT_OFF = -60 // cut off rssi value

    private lateinit var loadingScreen: RelativeLayout
    /**
     * Set on scan start and cleared on stop, on timeout, or on the first accepted result; the
     * callback checks it so that only one add screen launches per scan.
     */
    private var mScanning = false

    // Bluetooth
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }
    private lateinit var currentZone: Zone
    /**
     * Built at field initialisation with this Activity; it is opened and closed only around the
     * query in onCreate.
     */
    private var deviceDB: DeviceDB = DeviceDB(this)
    /**
     * Null when the adapter or its scanner is missing, and then every start and stop call is
     * skipped through ?.
     */
    private val bluetoothLeScanner: BluetoothLeScanner? by lazy {
        bluetoothAdapter?.bluetoothLeScanner
    }
    /**
     * Names already stored in the zone; read once in onCreate, so devices added afterwards are not
     * excluded until onCreate runs again.
     */
    private lateinit var devices: List<Device>



    companion object {
        // Pattern.matches needs the whole name to match, so "BND-12" is recognised and "XBND-1" is
        // not.
        private val designated_model_regex = listOf("BND-.*")

        /**
         * return the match indicates what model is.
         */
        fun isDeviceRecognized(name: String): String? {
            // Returns the matching pattern string, not the name, or null when no pattern matches.
            for (model_regex in designated_model_regex) {
                if (Pattern.matches(model_regex, name)) {
                    return model_regex
                }
            }
            return null
        }
    }

    // scan callback
    private val leScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            val device = result.device
            val rssi = result.rssi

            // Handler() binds to the looper of the calling thread, so posting from here keeps the
            // delayed launch on the main thread with the view change.
            runOnUiThread {
                // Advertisers without a name report null and are ignored.
                if (!device.name.isNullOrBlank()) {
                    val deviceRecognized = isDeviceRecognized(device.name)

                    if (!deviceRecognized.isNullOrBlank() && mScanning) {
                        // check if the device has been added
                        for (currentDevice in devices) {
                            // Exact name equality; returning leaves only this lambda, and the scan
                            // goes on.
                            if (currentDevice.name == device.name) {
                                return@runOnUiThread
                            }
                        }
                        Log.d("TAG", "leScanCallback " + device.name + " " + rssi)
                        println("SSS>" + device.name + " RSSI=" + rssi)
                        if (rssi >= CUT_OFF) {

                            loadingScreen.visibility = View.VISIBLE
                            viberate()

                            // Cleared before the delay, so any result arriving in the next 600 ms
                            // fails the mScanning check; the radio keeps scanning until onPause.
                            mScanning = false
                            // The delay leaves time for the overlay and vibration before the new
                            // screen covers this one.
                            Handler().postDelayed({
                                // Do something after 600ms
                                Log.i("tag", "This'll run 600 milliseconds later")
                                val bleTapAddDevice =
                                    Intent(this@TapNGoActivity, BleTapAddDevice::class.java)
                                bleTapAddDevice.putExtra("Zone", currentZone)
                                bleTapAddDevice.putExtra("DeviceName", device.name)
                                bleTapAddDevice.putExtra("DeviceAddress", device.address)
                                startActivity(bleTapAddDevice)
                            }, 600)
                        }


                    }
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tap_ngo)
        // The cast throws if the Zone extra is missing.
        currentZone = intent.getSerializableExtra("Zone") as Zone

        deviceDB.open()
        // Weather devices are left out, so a nearby device named like a stored Weather device is
        // still offered.
        devices = deviceDB.getAllDevicesByZone(currentZone.zoneID)
            .filter { device -> device !is Weather}

        deviceDB.close()

        loadingScreen = findViewById(R.id.discovering)
        // When permission is already granted this starts the scan, and onResume then sees
        // mScanning true and does not start a second one.
        checkPermission()

        val manualSetButton = findViewById<Button>(R.id.manu_set)
        manualSetButton.setOnClickListener {
            val intent =
                Intent(this@TapNGoActivity, AddDeviceActivity::class.java)
            intent.putExtra("Zone", currentZone)
            startActivity(intent)
        }
    }

    public override fun onPause() {
        println("SSS IN onpause Front")
        // Leaving the screen, including for the add screen, always ends the scan; onResume starts
        // it again.
        scanLeDevice(false)
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        // Coming back hides the overlay and scans again, once the location permission is granted.
        loadingScreen.visibility = View.GONE
        // Without the permission nothing starts here; onRequestPermissionsResult starts the scan
        // once the user grants it.
        if (!mScanning && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            scanLeDevice(true)
        }
    }

    override fun onBackPressed() {
        // Opens the zones list explicitly before the default back handling finishes this screen.
        startActivity(Intent(this, ZonesActivity::class.java))
        super.onBackPressed()
    }

    fun checkPermission(){
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                // No rationale is shown and no request is made here.

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                )
            }
        } else {
            // Permission has already been granted
            println("SSS Permisson granted already")
            scanLeDevice(true)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {

                    println("SSS PERMISSION GRANTED")

                    // Only the first result is checked because only one permission is requested.
                    scanLeDevice(true)

                }
                return
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    private fun scanLeDevice(enable: Boolean) {
        println("SSS Start scanning devices...")
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            Handler().postDelayed({
                // Runs 300000 ms (five minutes) after this start, whatever has happened since.
                mScanning = false
                bluetoothLeScanner?.stopScan(leScanCallback)
            }, SCAN_PERIOD)
            // Flag set before startScan so that the first result the callback receives already
            // passes the mScanning check.
            mScanning = true
            bluetoothLeScanner?.startScan(leScanCallback)
        } else {
            mScanning = false
            bluetoothLeScanner?.stopScan(leScanCallback)
        }
    }

    /**
     * A 300 ms pulse signals that a device was accepted.
     */
    fun viberate(){
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect needs API 26.
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            // Older devices take only a duration in milliseconds.
            v.vibrate(300)
        }
    }

}
