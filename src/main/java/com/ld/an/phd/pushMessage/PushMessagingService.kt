package com.ld.an.phd.pushMessage

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ld.an.phd.MainActivity
import com.ld.an.phd.R
import com.ld.an.phd.api.WebServiceWorker
import com.ld.an.phd.cache.CacheManager
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Braze handles and shows its own messages; only when it returns false is the message
        // treated as one from the app's own server.
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, message)) {
            // Push notification came from Braze
        } else {
            // A message with no data payload is not shown by this service.
            if (message.data.isNotEmpty()) {
                // A missing key gives the text "null" here, not an empty string, so the title,
                // body and img_url can read "null"; a missing open_action stays null (no link).
                val legacyServerNotificationTitle = message.data["title"].toString()
                val legacyServerNotificationContent = message.data["body"].toString()
                val legacyServerNotificationImgPath = message.data["img_url"].toString()
                val legacyServerNotificationDeepLinkUrl = message.data["open_action"]
                // The image is downloaded synchronously, so the notification is posted only after
                // the fetch ends or fails. A failed fetch leaves this null.
                val resource: Bitmap?
                if (legacyServerNotificationImgPath.isNotEmpty()) {
                    // Create bitmap file from url link before notifying the message
                    resource = getBitmapFromUrl(legacyServerNotificationImgPath)
                } else {
                    resource = null
                }
                receivedMessageHandle(
                    legacyServerNotificationContent,
                    resource,
                    legacyServerNotificationDeepLinkUrl,
                    legacyServerNotificationTitle
                )
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Notify our app's servers of the new token
        WebServiceWorker.callDeviceRegistration(token)
    }

    /* Handling push notification message */
    private fun receivedMessageHandle(
        messageBody: String,
        resource: Bitmap?,
        deepLink: String?,
        title: String
    ) {
        // Getting unique request code and notification id from the storage
        val notificationRequestCode = CacheManager.notificationRequestCode
        val notificationId = CacheManager.notificationId

        // Intent specifies a specific component in an app that must handle the intent and provides specific
        // deep link url input when called
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already on top, it receives this intent through onNewIntent instead
        // of a new instance. Any activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("open_action", deepLink)

        // Update flag and immutability flag to make it work on Android 12 and above platform
        // while keeping compatible with later or earlier platform
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this,
                notificationRequestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                notificationRequestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val adminChannelName = resources.getString(R.string.default_notification_channel_name)
        val adminChannelId = resources.getString(R.string.default_notification_channel_id)
        val adminChannelDescription = resources.getString(R.string.default_notification_channel_name)
        val adminChannel = NotificationChannel(
            adminChannelId,
            adminChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        adminChannel.enableLights(true)
        adminChannel.enableVibration(true)
        adminChannel.lightColor = Color.RED
        adminChannel.description = adminChannelDescription
        val notificationBuilder = Notification.Builder(this, resources.getString(R.string.default_notification_channel_id))
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setChannelId(resources.getString(R.string.default_notification_channel_id))
            .setContentIntent(pendingIntent)
        if (resource != null) {
            notificationBuilder.setLargeIcon(resource)
        }
        // The channel must exist before notify on API 26 and above. Recreating an existing id
        // changes only its name and description; importance, lights and vibration keep their first
        // values.
        notificationManager.createNotificationChannel(adminChannel)
        /*Call the system notify method*/
        notificationManager.notify(notificationId, notificationBuilder.build())
        /* Increase notification id and request code by 1 to make them unique*/
        CacheManager.notificationRequestCode = notificationRequestCode + 1
        // Distinct request codes stop the next message's open_action extra from overwriting this
        // one's PendingIntent under FLAG_UPDATE_CURRENT. Distinct ids stop a new message from
        // replacing the last: ids 4 then 5 show two notifications.
        CacheManager.notificationId = notificationId + 1
    }

    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            val input: InputStream = connection.inputStream
            input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
        } catch (e: Exception) {
            // Any failure, such as a malformed URL or a network error, returns null so the message
            // still shows, just without a large icon.
            e.printStackTrace()
            null
        }
    }
}
