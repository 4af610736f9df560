/*
 * A bound service that puts its process into the foreground on a client's request. A client binds,
 * gets the lazily made NotificationBinder, and calls postNotification, which builds a notification
 * from the given channel, texts, icon resource and target activity class name, then calls
 * startForeground with it. cancelNotification leaves the foreground state and removes the
 * notification. When its task is removed, the service leaves the foreground and ends the process a
 * second later.
 */
package com.dorvarex.girgir.framework.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.norvino.helper.IForegroundService

class NotificationVideoService : Service() {

    /**
     * Created on the first bind and then returned to every later bind.
     */
    private val binder: NotificationBinder by lazy {
        NotificationBinder()
    }

    override fun onDestroy() {
        stopForeground(true)
        // Android tells a client nothing when the service goes after the last unbind: the helper forgets its binding,
        // so the next start binds the service again.
        ForegroundNotificationHelper.connection.onServiceDisconnected(null)
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    inner class NotificationBinder : IForegroundService.Stub() {
        override fun postNotification(
            notificationId: Int,
            channelId: String,
            contentTitle: String,
            contentText: String,
            pendingClazz: String,
            logoId: Int
        ) {

            val notification = buildNotification(
                channelId,
                contentTitle,
                contentText,
                pendingClazz,
                logoId
            )
            "NotificationVideoService postNotification :$notificationId"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q, the overload that also takes a foreground service type is used.
                startForeground(notificationId, notification, 192)
            } else {
                startForeground(notificationId, notification)
            }
        }

        /**
         * The id is ignored: whatever notification the service is in the foreground with is
         * removed.
         */
        override fun cancelNotification(notificationId: Int) {
            stopForeground(true)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        stopForeground(true)
        android.os.Handler().postDelayed({haltProcess()}, 1000)//在1秒后 执行haltProcess
        super.onTaskRemoved(rootIntent)
    }

    private fun haltProcess() {
        System.exit(0)
        // Only reached if System.exit returns, so the failure surfaces instead of execution going
        // on.
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

    private fun buildNotification(
        channelId: String,
        contentTitle: String,
        contentText: String,
        pendingClazz: String,
        logoId: Int
    ): Notification {
        // One resource id serves as both the small icon and, decoded to a bitmap, the large icon.
        return NotificationCompat.Builder(applicationContext, channelId)
            .setLargeIcon(BitmapFactory.decodeResource(resources, logoId))
            .setSmallIcon(logoId)
            .setContentText(contentText)
            .setContentTitle(contentTitle)
            .setContentIntent(
                createPendingIntent(
                    pendingClazz
                )
            )
            .build()
    }


    /**
     * Class.forName throws if the name does not resolve, and that exception leaves
     * postNotification before startForeground. With request code 0 and FLAG_UPDATE_CURRENT, posts
     * for the same activity class share one PendingIntent.
     */
    private fun createPendingIntent(pendingClazz: String): PendingIntent {
        return PendingIntent.getActivity(
            applicationContext,
            0,
            Intent(applicationContext, Class.forName(pendingClazz)),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists only from API 23, so older versions get
                // FLAG_UPDATE_CURRENT alone.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
    }
}
