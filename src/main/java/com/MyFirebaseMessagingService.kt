/*
 * Receives Firebase Cloud Messaging callbacks. A message with a notification part is shown through
 * NotificationHandler, with " :)" appended to a non-null body. A new registration token goes to
 * sendRegistrationToServer, which only prints it.
 */
package com

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService()  {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "onMessageReceived: ${remoteMessage.notification?.title}")
        Log.d(TAG, "onMessageReceived: ${remoteMessage.notification?.body}")

        // A data-only message (no notification part) shows nothing; a null title or body passes
        // through as null.
        remoteMessage.notification?.let { NotificationHandler.showNotification(applicationContext, it.title, it.body?.plus(" :)")) }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        sendRegistrationToServer(s)
    }

    /**
     * The token is printed to stdout and goes nowhere else.
     */
    private fun sendRegistrationToServer(token: String?) {
        println("SSS Sending new token to server (Under Implementation) >>$token")
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingServ"
    }
}
