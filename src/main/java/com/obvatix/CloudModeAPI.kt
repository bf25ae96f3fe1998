/*
 * Reaches a hub through an HTTPS state API, where the hub is picked by an id built from part of
 * the thing name. `request` builds a new OkHttp client for each call and runs it blocking on the
 * IO dispatcher. `queryStatus` sends a GET and, on status 200, stores the desired CID in
 * IoTHandler.cid before telling the activity it is connected. `publish` sends a PATCH wrapping the
 * command in JSON and shows a failure dialog unless the reply reports isOkay true. Each of the two
 * launches its own coroutine scope and reports failures through dialogs on the BlindActivity.
 */
package com.obvatix

import android.app.Activity
import android.util.Log
import android.view.View

import com.Login.AppHelper
import com.Dortetec.Device.Blind.BlindActivity
import com.Dortetec.Device.Blind.DialogHandler
import com.Dortetec.Device.Blind.IoTHandler

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps no state between calls, so each request gets its own client and each public call its own
 * scope.
 */
object CloudModeAPI {

    private const val TAG = "CloudModeAPI"

    suspend fun request(thingName: String,
                        method:String,
                        body: RequestBody?): Response {

        // `slice(5..10)` keeps the six characters at indices 5 through 10, so "ABCDE123456XY"
        // gives the id "WiFi_HUB-G_123456". A name shorter than 11 characters throws here, and the
        // caller's exception handler receives the error.
        return withContext(Dispatchers.IO) {

            // .execute() will make the synchronous call into the network. This call _must_ be in a background thread
            val id= "WiFi_HUB-G_" + thingName.slice(5..10)
            // BODY level logs whole request and response bodies, but the Authorization value is
            // masked in that log.
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                redactHeader("Authorization")
            }
            // Reads get 30 seconds because the reply comes from the hub side; connecting and
            // writing get 10 seconds each.
            val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

            // Add query params to the request
            val url = HttpUrl.Builder().scheme("https")
                .host("iot-state-api.example")
                .addPathSegment("iot-state")
                .addQueryParameter("GrillNumber", id)
                .build()
            // Method and body are passed through unchanged, so callers pair GET with a null body
            // and PATCH with a real one, as OkHttp requires.
            val request = Request.Builder()
                .url(url)
                .method(method,body)
                .addHeader("Authorization", AppHelper.getAccessTokenString())
                .addHeader("IdentityProvider", AppHelper.getIdentityProvider().toString())
                .addHeader("User-Agent", "AndroidApp-okhttp-user-agent")
                .build()
            // The Response is returned still open, and the caller must read its body.
            return@withContext client.newCall(request).execute()
        }
    }

    fun queryStatus(thingName: String, blindActivity: BlindActivity)
    {

        // A network failure or a short thingName gets the same alert as an error status.
        CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, e ->
            Log.e(TAG, "queryStatus: e:$e")
            // The TASK_GO_BACK alert is used for any thrown error, including failure to reach the
            // server.
            DialogHandler(blindActivity).displayAlert("Please go back and try again", e.toString(), "OK", DialogHandler.TASK_GO_BACK)
        }) {
            val res = request(thingName,"GET",null)
            val code = res.code
            val body = res.body
            // `string()` reads the whole body once, so later code uses jsonString rather than the
            // body.
            val jsonString = body?.string()
            Log.e(TAG, "queryStatus res length =" + body?.contentLength() + " string length-" + jsonString?.length)

            res.let {
                Log.e(TAG, "queryStatus: jsonstring = $jsonString")


                jsonString?.let {
                    when (code) {
                        200 -> {
                            // Defaults to 1 first, so a reply without data.state.desired.CID, or
                            // with a non-numeric CID, leaves cid at 1.
                            IoTHandler.cid = 1

                            try {
                           val cid =   JSONObject(it).getJSONObject("data").getJSONObject("state")
                                    .getJSONObject("desired").getString("CID")


                                // For example, a desired CID of "3" sets cid to 3.
                                IoTHandler.cid = Integer.parseInt(cid)
                                Log.d(TAG, "run: cid = ${ IoTHandler.cid}")


                            } catch (e: Exception) {
                                Log.e(TAG, "queryStatus: e:$e")

                            }
                            // The waiting screen is hidden only on a 200 reply; other statuses
                            // leave it up behind the alert.
                            blindActivity.runOnUiThread {
                                blindActivity.waitingscreenLayout.visibility = View.GONE
                                blindActivity.onConnected()
                            }
                        }
                        else -> {
                            Log.e(TAG, "getShadow: something went wrong because $it")

                            blindActivity.runOnUiThread {
                                // The raw response body becomes the alert message.
                                DialogHandler(blindActivity).displayAlert("Please go back and try again", it.toString(), "OK", DialogHandler.TASK_GO_BACK)
                            }
                        }
                    }
                }

            }
        }
    }

    fun publish(
        command: String,
        thingName: String,
        blindActivity: BlindActivity
    ) {

        Log.d(TAG, "publish: To do $command for ${"WiFi_HUB-G_" + thingName.slice(5..10)}")
        // A network failure, a short thingName or a body that is not JSON fails the command too.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e ->
            Log.e(TAG, "publish: e:$e")
            blindActivity.runOnUiThread {
                blindActivity.onConnected()
                DialogHandler(blindActivity).displayConfirmation("Wifi command failed", "The command did not reach the blind. Please try again.")
            }
        }) {

            // The command string is sent as the value of the single key "Command".
            val requestBodyJson = JSONObject()
            requestBodyJson.put("Command", command)
            val requestBody = requestBodyJson.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            Log.e(TAG, "send command to api ")
            val res: Response = request(thingName,"PATCH", requestBody)
            val code = res.code
            val body = res.body

            val jsonString = body?.string()
            Log.e(TAG, " sendCommand: res code =" + code + " " + jsonString)
            // Stays false unless the hub answers 200 with isOkay true.
            var isOkay = false
            jsonString?.let {
            val json =    JSONObject(it)

                Log.d(TAG, json.toString())

                when (code) {
                    200 -> {
                        try {
                            // A 200 reply without a boolean isOkay throws JSONException, which is
                            // ignored, so isOkay remains false.
                            isOkay = JSONObject(it).getBoolean("isOkay")

                        } catch (e: JSONException) {
                        }

                    }
                }
            }

            // Runs after every PATCH, whatever the status code or body. A failed command is told.
            blindActivity.runOnUiThread {
                // onConnected runs before the dialog in both outcomes, so the screen is restored
                // even when the command failed.
                blindActivity.onConnected()
                if (!isOkay) DialogHandler(blindActivity).displayConfirmation("Wifi command failed", "The command did not reach the blind. Please try again.")
            }
        }
    }
}
