/*
 * Shows a local notification with the default notification sound, a fixed icon and high priority.
 * It first makes sure the channel exists on Android 8.0 and later.
 */
package com

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.Dortetec.R

object NotificationHandler {

    const val CHANNEL_ID = "Local SM IT notification"

    fun showNotification(context: Context, title: String?, msg: String?) {
        Log.d("NotificationHandler", "showNotification :$title $msg")

        createNotificationChannel(context)
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon60x60)
            .setContentTitle(title)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        // The notification id below is a fixed constant, so each new notification replaces the one
        // still showing rather than adding another.
        val notificationManager = NotificationManagerCompat.from(context)

        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(20190705, notificationBuilder.build())
    }


    private fun createNotificationChannel(context: Context) {
        // Notification channels exist only from API 26. On newer devices the channel's default
        // importance decides how the notification behaves, not the builder's priority. Creating a
        // channel whose id already exists does not add a second one, so calling this before every
        // notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "name", NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "description"
            }
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
