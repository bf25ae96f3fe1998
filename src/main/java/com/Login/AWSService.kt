/*
 * Makes three HTTP calls to back-end endpoints, each on a new background thread, so every function
 * returns at once and reports nothing to its caller. The sign-in lookup sends a token, reads "Sub"
 * and "Email" from the JSON reply and hands them to AppHelper. The other two functions post JSON
 * bodies. They take their Authorization and IdentityProvider headers from AppHelper's current
 * sign-in state, so AppHelper must already hold that state.
 */
package com.Login

import android.util.Log
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "SSS AWSService"

/**
 * Only the paths "google" and "facebook" update AppHelper. Any other path still makes the request
 * and logs the reply, but stores nothing.
 */
fun retrieveCognitoSubAfterSocialSignIn(token: String, path: String) {
    val client = OkHttpClient().newBuilder()
        .build()
    val request = Request.Builder()
        .url("https://auth-api.example/$path")
        .method("GET", null)
        .addHeader("Authorization", token)
        .build()
    // Android rejects network calls on the main thread, so execute() runs on this new thread and
    // the caller is not blocked.
    thread(start = true) {
        try {
            val returnedText = client.newCall(request).execute().body?.string()
            returnedText?.let { Log.d(TAG, it) }

            // A reply that is not a JSON object, or that lacks "Sub" or "Email", throws here or in
            // getString. The catch below logs it, and no sign-in info is stored.
            val resultJSONObject = JSONObject(returnedText)
            println("SSSS retrieveCognitoSubAfterSocialSignIn Sub=" + resultJSONObject.getString("Sub") + "with $path")
            if (path == "google") {
                AppHelper.updateSignInInfo(resultJSONObject.getString("Sub"), token, AppHelper.SignInIdentityProvider.Google, resultJSONObject.getString("Email"))
            } else if (path == "facebook") {
                AppHelper.updateSignInInfo(resultJSONObject.getString("Sub"), token, AppHelper.SignInIdentityProvider.Facebook, resultJSONObject.getString("Email"))
            }
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
        }
    }
}

/**
 * Each call builds a fresh OkHttpClient and sends all six values as string fields of one JSON
 * object.
 */
fun uploadUserDeviceLinkToAWS(deviceID: String, userID: String, email: String, appPlatform: String, appName: String, notificationToken:String) {
    val client = OkHttpClient().newBuilder()
        .build()
    val jsonObject = JSONObject()
    jsonObject.put("DeviceID", deviceID)
    jsonObject.put("Email", email)
    jsonObject.put("UserID", userID)
    jsonObject.put("AppPlatform", appPlatform)
    jsonObject.put("AppName", appName)
    jsonObject.put("NotificationToken", notificationToken)

    Log.d(TAG, "uploadUserDeviceLinkToAWS: userID=$userID")

    val body: RequestBody = RequestBody.create(
        "application/json; charset=utf-8".toMediaType(),
        jsonObject.toString()
    )
    // The token and provider are read on the calling thread before the request is built. The
    // request carries the sign-in state at the moment of the call, not when it is sent.
    val accessToken = AppHelper.getAccessTokenString()
    val identityProvider: AppHelper.SignInIdentityProvider = AppHelper.getIdentityProvider()
    val request = Request.Builder()
        .url("https://device-api.example/add-device")
        .method("POST", body)
        .header("Authorization", accessToken) // add to header
        .header("IdentityProvider", identityProvider.toString())
        .build()
    // The response code and body, or the network failure, are only logged, never returned to the caller.
    thread(start = true) {
        try {
            val response: Response = client.newCall(request).execute()
            val returnedText = response.body?.string()
            returnedText?.let { Log.e(TAG, it) }
            Log.e(TAG, "uploadUserDeviceLinkToAWS: res code" + response.code)
        } catch (e: IOException) {
            e.message?.let { Log.e(TAG, it) }
        }
    }
}

/**
 * The annotation matters only to Java callers. It declares that the JSONObject.put calls may
 * throw.
 */
@Throws(JSONException::class)
fun triggerNotificationWhenSendingCommand(deviceID: String, userID: String, commandIndex: String) {
    val client = OkHttpClient().newBuilder()
        .build()
    val jsonObject = JSONObject()
    jsonObject.put("DeviceID", deviceID)
    jsonObject.put("UserID", userID)
    jsonObject.put("CommandIndex", commandIndex)


    val body: RequestBody = RequestBody.create(
        "application/json; charset=utf-8".toMediaType(),
            jsonObject.toString()
    )
    val accessToken = AppHelper.getAccessTokenString()
    val identityProvider: AppHelper.SignInIdentityProvider = AppHelper.getIdentityProvider()
    // The headers match the device upload, so both requests depend on the same AppHelper sign-in
    // state.
    val request = Request.Builder()
        .url("https://device-api.example/trigger-notification")
        .method("POST", body)
        .header("Authorization", accessToken) // add to header
        .header("IdentityProvider", identityProvider.toString())
        .build()
    thread(start = true) {
        try {
            val response: Response = client.newCall(request).execute()
            val returnedText = response.body?.string()
            returnedText?.let { Log.e(TAG, it) }
            Log.e(TAG, "uploadUserDeviceLinkToAWS: res code" + response.code)
        } catch (e: IOException) {
            e.message?.let { Log.e(TAG, it) }
        }
    }
}
