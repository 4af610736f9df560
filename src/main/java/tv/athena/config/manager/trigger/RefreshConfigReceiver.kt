/*
 * Turns the repeating refresh-config broadcast into an in-process event. When the intent's action
 * matches the timer's action, a RefreshAlarmEvent is posted through Sly so its subscribers can
 * refresh the local config.
 */
package tv.athena.config.manager.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.LogFacade
import tv.athena.core.sly.Sly
import events.RefreshAlarmEvent

/**
 * 接收定时刷新本地配置的广播
 */
internal class RefreshConfigReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogFacade.info(TAG, "Receive intent: $intent")
        when (intent.action) {
            RefreshConfigTimer.REFRESH_CONFIG_ACTION -> {
                Sly.post(RefreshAlarmEvent())
            }
        }
    }

    companion object {
        private const val TAG = "AppConfig"
    }
}
