/*
 * Sends Wi-Fi credentials to a hub over the BLE link handled by DeviceBaseBleActivity. The
 * overrides for service discovery and disconnect turn the send button on or off. sendWifiOnClick
 * builds one command and passes it to bleInstrDoer. The replies come back through
 * onBleTaskStepComplete, which turns them into a yes or no for onActionCommandsTaskComplete, and
 * that ends the processing UI and shows the status.
 */
package com.obvatix

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.Dortetec.Device.BleAsyncInterface.BleTaskStepCompleteListener
import com.Dortetec.Device.DeviceBaseBleActivity
import com.Dortetec.R
import com.torvoto.commands.BleCommand
import com.torvoto.commands.BleInstructions

/**
 * Wi-Fi hub screen: over BLE it sends the network name and password to the hub and shows whether
 * the hub answered OK+GotIt. Extras: "Device" (the hub) and "Zone".
 */
class Dansons : DeviceBaseBleActivity(), BleTaskStepCompleteListener {

    private val TAG = Dansons::class.java.simpleName
    private val TASK_IDX_WIFI = "Task_WiFiCredentials"

    private lateinit var ssidEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var sendButton: Button
    private lateinit var statusTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dansons)
        ssidEditText = findViewById<EditText>(R.id.dansonsSsid)
        passwordEditText = findViewById<EditText>(R.id.dansonsPassword)
        sendButton = findViewById<Button>(R.id.dansonsSend)
        statusTextView = findViewById<TextView>(R.id.dansonsStatus)
        // The button stays disabled until services are discovered, so nothing can be sent before
        // the link is ready.
        sendButton.isEnabled = false
        statusTextView.setText(R.string.dansons_status_connecting)
    }

    override fun onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered()
        // If bleInstrDoer is still null after discovery, the button stays off and the no-BLE
        // status is shown.
        if (bleInstrDoer != null) {
            sendButton.isEnabled = true
            statusTextView.setText(R.string.dansons_status_ready)
        } else {
            statusTextView.setText(R.string.dansons_status_no_ble)
        }
    }

    override fun onBleGattDisconnect() {
        super.onBleGattDisconnect()
        sendButton.isEnabled = false
        statusTextView.setText(R.string.dansons_status_no_ble)
    }

    /**
     * In this mode the screen only shows the no-BLE status, and the button stays disabled.
     */
    override fun cloudUIModeInit() {
        statusTextView.setText(R.string.dansons_status_no_ble)
    }

    fun sendWifiOnClick(view: View) {
        val ssid = ssidEditText.text.toString()
        // Taps are ignored while disconnected or while a command is still running. Only the SSID
        // must be filled, and the password may be empty.
        if (!getmIsConnected() || mIsProcessing) return
        if (ssid.isEmpty()) {
            statusTextView.setText(R.string.dansons_status_empty_ssid)
            return
        }
        startProcessingUI()
        // The button stays off until onActionCommandsTaskComplete, which turns it back on only if
        // the link is still up.
        sendButton.isEnabled = false
        statusTextView.setText(R.string.dansons_status_sending)
        val command = BleCommandMaker().setWiFiCredentials(ssid, passwordEditText.text.toString())
        // Sends one command under TASK_IDX_WIFI with step 0. The same index comes back in
        // onBleTaskStepComplete.
        bleInstrDoer.sendIndividualBleCommands(
            BleCommand(command, BleInstructions.INTERVAL.BETW_REP_AVAIL_CHECKING), this, TASK_IDX_WIFI, 0)
    }

    override fun onBleTaskStepComplete(task_idx: String, step_count: Int, messages: ArrayList<String>?) {
        Log.d(TAG, "onBleTaskStepComplete: $task_idx $step_count $messages")
        // Success needs some reply equal to OK+GotIt, ignoring case. A null list or other replies
        // mean failure, so ["OK+Err"] gives false.
        val gotIt = messages?.any { it.equals("OK+GotIt", ignoreCase = true) } == true
        onActionCommandsTaskComplete(gotIt, task_idx)
    }

    override fun onActionCommandsTaskComplete(result: Boolean, task_idx: String) {
        endProcessingUI()
        sendButton.isEnabled = getmIsConnected()
        statusTextView.setText(if (result) R.string.dansons_status_ok else R.string.dansons_status_failed)
    }
}
