package com.zaltetec.kakaw.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.ui.activity.SplashActivity
import java.util.Date

/**
 * Receives push messages and shows them as notifications that open SplashActivity, carrying the
 * message data along as extras.
 */
class MyFirebaseMassagingService : FirebaseMessagingService() {
    private var userToken=""
    override fun onNewToken(token: String) {
        userToken=getSharedPreferences("shared",Context.MODE_PRIVATE)
            .getString("token","")!!

        // Only the new device token is stored here. AuthActivity reads it back under "deviceToken"
        // and passes it to refreshToken.
        getSharedPreferences("shared",Context.MODE_PRIVATE)
            .edit().putString("deviceToken",token).apply()


    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.v("hereIsHereMFMS" ,remoteMessage.data.toString())
        // Only messages with a notification part are shown, and only while "showNotifications" is
        // on, which defaults to true when the key is unset. Data-only messages are not shown.
        if (remoteMessage.notification!=null){
            if (getSharedPreferences("shared",Context.MODE_PRIVATE).getBoolean("showNotifications",true)){
                showNotification(remoteMessage)
            }


        }else{
            val data = remoteMessage.data
            if(data.isEmpty()){
                // no data payload is sent along with notification
            }

        }


    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
        Log.v("hereIsHereMFMS45" ,"true")
    }
    private fun showNotification(message: RemoteMessage) {
        // Assign channel ID
        val channelId = "FCM_NOTIFICATION_CHANNEL"

        // Create a notification manager object.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Check the Android Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this can run on every message.
            notificationManager.createNotificationChannel(NotificationChannel(channelId, "FCM_CHANNEL_NOTIFICATION", NotificationManager.IMPORTANCE_HIGH).apply {
                // Here FCM_CHANNEL_NOTIFICATION is the name of the channel
                // Set the attributes of the notification channel.
                description = "This is channel for sending fcm app notification"
                enableLights(true)
                enableVibration(true)
                lightColor = Color.GRAY
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            })
        }

        // Create a notification builder object and content of the notification.
        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle(message.notification!!.title)
            .setContentText(message.notification!!.body)
            .setAutoCancel(true)

        // Intent for the pending intent that shall be fired when the user clicks on the notification.
        val intent = Intent(applicationContext, SplashActivity::class.java)
        // Every data pair is also copied into the intent. SplashActivity reads keys such as
        // "order_id" and "product_id" from these extras.
        intent.putExtra("fromNotification", true)
        for ((key, value) in message.data){
            intent.putExtra(key, value)
        }
        Log.v("hereIsHereMFMS" ,"true")

        // Create the notification id from current time.
        val currentTime = Date().time.toString()
        // Digits 5 to 2 from the end of the millisecond time give an id from 0 to 9999. For
        // example, ...1234567 gives "3456". The id repeats every 100
        // seconds, and a repeat replaces the earlier notification.
        val uniqueInt = (currentTime
            .subSequence(currentTime.length - 5,
                currentTime.length - 1).toString()).toInt()

        // Create the pending intent, with the notification id as its request code so that each
        // notification keeps its own extras.
        notificationBuilder.setContentIntent(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.getActivity(this,uniqueInt,intent,PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            else
                PendingIntent.getActivity(this,uniqueInt,intent,PendingIntent.FLAG_UPDATE_CURRENT)
            )

        // Deliver the notification to the system.
        notificationManager.notify(uniqueInt, notificationBuilder.build())

    }

}
