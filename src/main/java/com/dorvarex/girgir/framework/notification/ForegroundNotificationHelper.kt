/*
 * Keeps the app in the foreground by binding NotificationVideoService and asking it, over
 * IForegroundService, to post or cancel an ongoing notification on a low-importance channel
 * created on demand. startForeground posts at once when the service is bound. Otherwise it stores
 * the post as pendingPost and binds, and the connection callback runs that post once the binder
 * arrives. A disconnect clears the service reference, so the next startForeground binds again.
 */
package com.dorvarex.girgir.framework.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import app.log.LogFacade
import com.norvino.helper.IForegroundService

/**
 * Keeps the app in the foreground while something runs in the background (a room): binds
 * [NotificationVideoService] and has it post the ongoing notification, or take it down.
 */
object ForegroundNotificationHelper {
    private const val TAG = "ForegroundNotification"
    private const val CHANNEL_ID = "foreground_service"

    @Volatile
    private var service: IForegroundService? = null
    /**
     * Only the latest request waiting for a bind is kept; a second call before the connection
     * arrives replaces the first.
     */
    private var pendingPost: ((IForegroundService) -> Unit)? = null

    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder yields no interface, so the service stays unbound and the pending post
            // is kept.
            val bound = IForegroundService.Stub.asInterface(binder) ?: return
            service = bound
            pendingPost?.invoke(bound)
            pendingPost = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    @JvmStatic
    fun isBound(): Boolean = service != null

    /**
     * Posts notification [id] ([title], [content], opening [pendingClass] when tapped), binding the
     * service first when [bindService] and it is not bound yet.
     */
    @JvmStatic
    fun startForeground(
        id: Int,
        activity: Activity,
        title: String?,
        content: String?,
        pendingClass: Class<out Activity>,
        logoId: Int,
        bindService: Boolean = true
    ) {
        ensureChannel(activity)
        val post: (IForegroundService) -> Unit = {
            runCatching {
                it.postNotification(id, CHANNEL_ID, title ?: "", content ?: "", pendingClass.name, logoId)
            }.onFailure { e -> LogFacade.errorMessage(TAG, "post notification failed: $e") }
        }
        val bound = service
        if (bound != null) {
            post(bound)
        } else if (bindService) {
            pendingPost = post
            activity.bindService(Intent(activity, NotificationVideoService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }

    @JvmStatic
    fun stopForegroundNotification(id: Int) {
        // Does nothing while unbound; a failed remote call is logged, not thrown.
        runCatching { service?.cancelNotification(id) }
            .onFailure { LogFacade.errorMessage(TAG, "cancel notification failed: $it") }
    }

    private fun ensureChannel(context: Context) {
        // Channels exist only from Android O (API 26); below that, notifications need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(com.dorvarex.girgir.framework.R.string.foreground_channel_name),
                    NotificationManager.IMPORTANCE_LOW)
            )
        }
    }
}
