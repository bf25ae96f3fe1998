package com

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService()  {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "onMessageReceived: ${remoteMessage.notification?.title}")
        Log.d(TAG, "onMessageReceived: ${remoteMessage.notification?.body}")

        // A null title passes through as null, but a null body still shows text, since nullable
        // String concatenation writes "null" before the suffix.
        NotificationHandler.showNotification(applicationContext, remoteMessage.notification?.title, remoteMessage.notification?.body + " :)")
    }

    /**
     * Called when the messaging token is issued or rotated.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        sendRegistrationToServer(s)
    }

    private fun sendRegistrationToServer(token: String?) {
        println("SSS Sending new token to server (Under Implementation) >>$token")
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingServ"
    }
}
