/*
 * Schedules a repeating AlarmManager broadcast whose period comes from the refresh_interval_time
 * config key, and RefreshConfigReceiver turns each broadcast into a refresh event. start sets
 * things up at most once per instance. It runs refreshAlarm and registerKeyListener on a delayed
 * coroutine task, so the alarm is first set about a second later. Whenever that key changes, the
 * alarm is re-created with the new period.
 */
package tv.athena.config.manager.trigger

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.log.LogFacade
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.util.AppContextHolder
import tv.athena.util.TimeDefaults
import tv.athena.util.taskexecutor.CoroutinesTask

internal class RefreshConfigTimer {
    //是否触发了时钟更新
    private var initialized = false

    //定时广播的请求码
    private val requestCode = 11112222

    companion object {
        const val REFRESH_CONFIG_ACTION = "action.com.duowan.config.refresh"
        private const val TAG = "AppConfig"
    }

    private fun registerKeyListener() {
        LogFacade.infoFormat(TAG, "register Key %s Changed Event! ", "refresh_interval_time")
        AppConfig.addKeyListener("refresh_interval_time", object : ConfigKeyChangedCallBack {
            override fun keyChanged(key: String) {
                LogFacade.infoFormat(TAG, "Key %s Changed! ", "refresh_interval_time")
                refreshAlarm()
            }
        })
    }

    @SuppressLint("CheckResult")
    fun initAsync() {
        //延时1秒后设置定时器并监听刷新间隔的变化
        CoroutinesTask({
            refreshAlarm()
            registerKeyListener()
        }).execute(1000)
    }

    private fun refreshAlarm() {
        // If no application context is held yet, no alarm is set.
        AppContextHolder.context?.apply {
            setRepeatingAlarm(this)
        }
    }

    /**
     * 多次调用只会初始化一次
     */
    fun start() {
        if (!initialized) {
            initialized = true
            initAsync()
        }
    }

    fun setRepeatingAlarm(context: Context) {
        LogFacade.info(TAG, "set repeating refresh config Alarm  ")
        val intent = Intent(REFRESH_CONFIG_ACTION)
        // FLAG_IMMUTABLE exists only from Android M, so older versions pass FLAG_UPDATE_CURRENT
        // alone.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else
                    PendingIntent.FLAG_UPDATE_CURRENT)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The config value is in seconds and is turned into milliseconds; for example 3600 becomes
        // 3,600,000 ms.
        val interval = AppConfig.getLong("refresh_interval_time", TimeDefaults.Interval.toSeconds(6)) * 1000
        alarm.cancel(pendingIntent)
        // RTC does not wake the device, and a trigger time of now makes the first broadcast fire
        // right away.
        alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval.toLong(), pendingIntent)
    }
}
