/*
 * Shows a room notification while the app is in the background and a live room or 1v1 session is
 * active, and removes it when the app returns to the foreground or the room is left. The companion
 * object holds everything. register subscribes it to Sly, whose background and foreground events
 * reach onAppBackgroundForegroundEvent, which then starts the notification through the top
 * activity or cancels it. Start, cancel and the lifecycle observer share the held activity, the
 * running flag and the request counter, and a counter check stops a late cancel from clearing a
 * newer start's flag.
 */
package com.duowan.voice.room

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.log.LogFacade
import service.ServiceAccess
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.notification.BringFrontActivity
import com.dorvarex.girgir.framework.notification.ForegroundNotificationHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * 应用退到后台且仍在房间内时，在通知栏显示房间前台通知；回到前台时取消
 */
class KeepAliveRoom {

    companion object {
        private val tag = "KeepAliveRoom"
        /**
         * Each start takes the next value upward from 1000000, so the first notification uses
         * 1000001; cancel compares against the latest value to detect a newer start.
         */
        private val requestCodeCounter = AtomicInteger(1000000)
        /**
         * Set on start and cleared only when the matching stop completes; it decides whether a
         * foreground event has anything to cancel.
         */
        private var foregroundServiceRunning: Boolean = false

        fun isForegroundServiceRunning() = foregroundServiceRunning

        /** The room is left: the keep-alive notification goes. */
        fun release() = cancelForegroundService()
        private var activityRef = WeakReference<FragmentActivity>(null)

        /**
         * True when the service reports either a live room or a 1v1 session, and it is read fresh
         * on every access.
         */
        private val isInRoom: Boolean
            get() {
                val isRoomInUse =
                    BooleanUtils.isTrue(ServiceAccess.findService(IVideoChatService::class.java)?.isInLiveRoom())
                val is1v1InSse =
                    BooleanUtils.isTrue(ServiceAccess.findService(IVideoChatService::class.java)?.isIn1v1Function())
                LogFacade.info(tag, "isInRoom isRoomInUse $isRoomInUse, is1v1InUse $is1v1InSse.")
                return isRoomInUse || is1v1InSse
            }
        private val roomDescription: String
            get() {
                val is1v1InUse =
                    BooleanUtils.isTrue(ServiceAccess.findService(IVideoChatService::class.java)?.isIn1v1Function())
                val isKtvRoom =
                    BooleanUtils.isTrue(ServiceAccess.findService(IVideoChatService::class.java)?.isKtvRoom())
                // A 1v1 session takes precedence over KTV, and any other case is described as a
                // live room.
                return when {
                    is1v1InUse -> AppContextHolder.getString(R.string.in_1v1_room)
                    isKtvRoom -> AppContextHolder.getString(R.string.in_ktv_room)
                    else -> AppContextHolder.getString(R.string.in_live_room)
                }
            }

        private val notifyContent: String
            get() {
                // Either a minimized live room or a minimized 1v1 session selects the minimized
                // text.
                val isMinimized =
                    BooleanUtils.isTrue(ServiceAccess.findService(IVideoChatService::class.java)?.isLiveRoomMinimized()) || BooleanUtils.isTrue(
                        ServiceAccess.findService(IVideoChatService::class.java)?.is1v1Minimized()
                    )
                LogFacade.info(tag, "getNotifyContent isMinimized $isMinimized.")
                return if (isMinimized) AppContextHolder.getString(R.string.room_minimized)
                else AppContextHolder.getString(R.string.live_room_click_back)
            }

        private var lifecycleObserver: LifecycleEventObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Only the destroy event matters: the binding made through this activity is undone
                // and the reference dropped. foregroundServiceRunning is left as it is, so a later
                // foreground event still cancels the notification.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (ForegroundNotificationHelper.isBound()) {
                        activityRef.get()?.unbindService(ForegroundNotificationHelper.connection)
                    }
                    activityRef.clear()
                    source.lifecycle.removeObserver(this)
                }
            }
        }

        /**
         * Does nothing when no activity is held and no notification is running.
         */
        private fun cancelForegroundService() {
            val activity = activityRef.get()
            // Runs when either an activity is held or a notification is flagged, which covers an
            // activity that was destroyed while the notification is still showing.
            if (activity != null || foregroundServiceRunning) {
                LogFacade.info(tag, "cancelForegroundService")
                // A failing unbind is swallowed, so the notification is still stopped below.
                runCatching {
                    if (ForegroundNotificationHelper.isBound()) {
                        activity?.unbindService(ForegroundNotificationHelper.connection)
                    }
                }

                // Example: start raised the counter to 1000001 and cancel captures that value. If
                // another start raises it to 1000002 before the stop finishes, the check fails and
                // the newer notification stays flagged as running.
                val requestCode = requestCodeCounter.get()
                GlobalScope.launch {
                    ForegroundNotificationHelper.stopForegroundNotification(requestCode)
                    if (requestCodeCounter.get() == requestCode) {
                        foregroundServiceRunning = false
                    }
                }
                // Cleared here so that a repeated cancel with no running notification does
                // nothing.
                activityRef.clear()
            }
        }

        private fun startForegroundService(activity: FragmentActivity) {
            LogFacade.info(tag, "startForegroundService")
            // Flagged before the coroutine runs, so a foreground event that arrives in the
            // meantime still cancels.
            foregroundServiceRunning = true
            val requestCode = requestCodeCounter.incrementAndGet()
            // The launch is tied to the activity's lifecycle scope, so the start is dropped if the
            // activity is destroyed first; the description and content are read when the coroutine
            // runs.
            activity.lifecycleScope.launch {
                ForegroundNotificationHelper.startForeground(
                    requestCode,
                    activity,
                    roomDescription,
                    notifyContent,
                    BringFrontActivity::class.java,
                    R.mipmap.ic_launcher,
                    bindService = true,
                )
            }
        }

        private fun observeActivity(activity: FragmentActivity) {
            // Detaches the observer from any previously held activity first, so only the newest
            // activity is watched.
            activityRef.get()?.lifecycle?.removeObserver(lifecycleObserver)
            activityRef.clear()
            activityRef = WeakReference(activity)
            activity.lifecycle.addObserver(lifecycleObserver)
        }

        val instance: Companion get() = this

        /** A room page opened: going to the background from now on raises the keep-alive notification. */
        fun start() = register()

        fun register() {
            Sly.subscribe(this)
        }

        fun unregister() {
            Sly.unsubscribe(this)
        }

        @MessageBinding
        fun onAppBackgroundForegroundEvent(appBackgroundForegroundEvent: AppBackgroundForegroundEvent) {
            val isStillInRoom = isInRoom
            LogFacade.info(
                tag,
                "AppBackgroundForegroundEvent isBackground ${appBackgroundForegroundEvent.isBackground} isStillInRoom $isStillInRoom."
            )
            if (appBackgroundForegroundEvent.isBackground && isStillInRoom) {
                val activity = AppManager.getNotDestroyedTopActivity()
                // Only a FragmentActivity has the lifecycleScope that the start needs; with any
                // other activity no notification is shown.
                if (activity != null && activity is FragmentActivity) {
                    observeActivity(activity)
                    startForegroundService(activity)
                }
            } else if (!appBackgroundForegroundEvent.isBackground && foregroundServiceRunning) {
                cancelForegroundService()
            }
        }
    }
}
