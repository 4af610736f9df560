/*
 * Creates a notification channel whose id and user-visible name are both name. Below API 26, where
 * channels do not exist, it does nothing.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import tv.athena.util.AppContextHolder

/**
 * The app's notification channels; a channel's id is its name.
 */
object NotificationChannelManager {
    fun createChannel(name: String, description: String, importance: Int) {
        if (Build.VERSION.SDK_INT < 26) return
        // The description is the text the system settings show for the channel.
        val channel = NotificationChannel(name, name, importance).apply { this.description = description }
        (AppContextHolder.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
