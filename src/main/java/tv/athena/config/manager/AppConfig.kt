package tv.athena.config.manager

import android.content.Context
import app.log.LogFacade
import event.ConfigChangedEvent
import events.RefreshAlarmEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.config.server.ConfigServerStandIn
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder

/**
 * The config center: string values by key, kept in the "app_config" preferences. A refresh
 * (asked for, or by the refresh alarm) pulls the config from the server that [init] named, which
 * replaces the kept values (no answer keeps them), reloads them, tells each key's listeners of a
 * change and posts [ConfigChangedEvent] with the changed keys. A key with no value gives the
 * caller's default.
 */
object AppConfig {
    private const val PREFS = "app_config"
    private val values = ConcurrentHashMap<String, String>()
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<ConfigKeyChangedCallBack>>()
    @Volatile
    private var started = false
    private var appCode = ""
    private var serverUrl = ""
    private val extraParams = ConcurrentHashMap<String, String>()

    /** Names the app and the config server; the first refresh follows. */
    fun init(code: String, url: String) {
        appCode = code
        serverUrl = url
        refresh()
    }

    /** Parameters the config is kept apart by (such as the market). */
    fun setExtraParams(params: Map<String, String>) {
        extraParams.putAll(params)
    }

    fun getString(key: String, default: String): String = values[key] ?: default
    fun getLong(key: String, default: Long): Long = values[key]?.toLongOrNull() ?: default
    fun getInt(key: String, default: Int): Int = values[key]?.toIntOrNull() ?: default
    fun getBoolean(key: String, default: Boolean): Boolean = values[key]?.toBooleanStrictOrNull() ?: default

    fun addKeyListener(key: String, callback: ConfigKeyChangedCallBack) {
        listeners.getOrPut(key) { CopyOnWriteArrayList() }.addIfAbsent(callback)
    }

    @Synchronized
    fun refresh() {
        if (!started) {
            started = true
            Sly.subscribe(this)
            RefreshConfigTimer().start()
        }
        val prefs = AppContextHolder.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        if (serverUrl.isNotEmpty()) {
            LogFacade.info("AppConfig", "pull config of $appCode from $serverUrl $extraParams")
            ConfigServerStandIn.pull()?.let { pulled ->
                prefs.edit().clear().apply { pulled.forEach { (key, value) -> putString(key, value) } }.apply()
            }
        }
        val stored = prefs.all
        val fresh = stored.mapValues { it.value.toString() }
        val changed = (fresh.keys + values.keys).filter { fresh[it] != values[it] }
        values.putAll(fresh)
        values.keys.retainAll(fresh.keys)
        if (changed.isEmpty()) return
        changed.forEach { key -> listeners[key]?.forEach { it.keyChanged(key) } }
        Sly.post(ConfigChangedEvent(changed))
    }

    @MessageBinding
    fun onRefreshAlarm(event: RefreshAlarmEvent) = refresh()
}
