/*
 * Registers a high-importance notification channel with lights and vibration on Android 8.0 (API
 * 26) and later. It does nothing on older versions, or when a channel with the given id already
 * exists.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

class NotificationHelper {
    companion object {

        @JvmStatic
        fun createNotificationChannel(mContext: Context, channelId: String, channelName: String) {
            // Create the NotificationChannel only on API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // IMPORTANCE_HIGH is the level at which notifications may appear as heads-up
                // alerts.
                val importance = NotificationManager.IMPORTANCE_HIGH


                val nManager =
                    mContext.getSystemService(NotificationManager::class.java)

                // Creating the channel only when the id is unknown leaves an existing channel,
                // including any settings the user changed on it, untouched.
                if (nManager.getNotificationChannel(channelId) == null) {
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    // Configure the notification channel.
                    mChannel.enableLights(true)
                    // Sets the notification light color for notifications posted to this
                    // channel, if the device supports this feature.
                    mChannel.lightColor = Color.RED
                    mChannel.enableVibration(true)
                    // Values alternate wait and vibrate times in milliseconds, starting with a 100
                    // ms wait; the nine entries total 2800 ms.
                    mChannel.vibrationPattern =
                        longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

                    val notificationManager =
                        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(mChannel)
                }
            }
        }


    }

}
