package com.obvatix

import com.PreferenceHelper

import org.json.JSONException
import org.json.JSONObject

class BleCommandMaker {

    private val TAG = BleCommandMaker::class.java.simpleName

    /**
     * Read once when the instance is built, so a later write to "Grill Password" does not change
     * this value.
     */
    private val password: String = PreferenceHelper.read("Grill Password", "")

    companion object {
        const val TURN_IT_ON = "254 036 001 255"
        const val TURN_IT_OFF = "254 036 000 255"
        const val POWER_OFF = "254 001 000 255"
        const val TURN_LIGHT_ON = "254 002 001 255"
        const val TURN_LIGHT_OFF = "254 002 000 255"
        const val TURN_PRIME_MOTOR_ON = "254 008 001 255"
        const val TURN_PRIME_MOTOR_OFF = "254 008 000 255"
        const val SET_TEMP_MODE_TO_FAHRENHEIT = "254 009 001 255"
        const val SET_TEMP_MODE_TO_CELIUS = "254 009 002 255"

    }

    private val command = JSONObject()
    private val params = JSONObject()

    init {
        command.put("id", 1932)
        // "pass" is added only when a password has been stored. An empty stored value leaves
        // params empty.
        if(password!=""){
            params.put("pass", password)
        }
        }

    /**
     * The len argument fills the "len" field and reading always starts at 0, so the default
     * asks for the first 20 bytes.
     */
    fun getFileContent(fileName: String, len: Int = 20): String {
        return """ {"id":999,"method":"FS.Get","params":{"filename":"$fileName", "offset": 0, "len":$len}} """
    }

    /**
     * Call the method to config the device to connect to WiFi
     */
    fun sendSSID(ssid: String): String {
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so any
        // SSID keeps the JSON well formed.
        return "{\"id\":1205,\"method\":\"Config.Set\",\"params\":{\"config\": {\"wifi\":{\"sta\": {\"ssid\": ${JSONObject.quote(ssid)}}}}}}"
    }

    fun sendPass(pass: String): String {
        return "{\"id\":1204,\"method\":\"Config.Set\",\"params\":{\"config\": {\"wifi\":{\"sta\": {\"pass\": ${JSONObject.quote(pass)}}}}}}\n"
    }

    /**
     * Call the method to config the device to connect to WiFi
     */
    fun setWiFiCredentials(ssid: String, pass: String): String {
        try {
            // command is shared by the whole instance, so each call overwrites the id, method and
            // params left by earlier calls.
            command.put("id", 1002)
            command.put("method", "SetWiFiCredentials")
            val para = JSONObject()
            para.put("ssid", ssid)
            para.put("password", pass)
            command.put("params", para)
            return command.toString()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    fun setDevicePassword(passwordNew: String, deviceName: String): String? {

        try {
            command.put("id", 1002)
            command.put("method", "SetDevicePassword")
            val para = JSONObject()
            // The stored password, not this instance's field, so a second change sends the one set last.
            para.put("oldPass", PreferenceHelper.read("Grill Password", ""))
            para.put("newPass", passwordNew)
            command.put("params", para)
            // The new password is stored before anything is sent.
            PreferenceHelper.write("Grill Password", passwordNew)
            return command.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    fun getState():String{

        return """{"id":1932,"method":"GetState","params":{}}""".trim()
    }

    fun systemReboot(): String {

        return """{"id":1206,"method":"Sys.Reboot","params":{}}""".trim()
    }


}
