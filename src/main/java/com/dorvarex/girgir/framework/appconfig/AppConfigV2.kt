/*
 * Serves configuration values for AppConfigKey entries by combining the remote AppConfig, a store
 * taken from CivilizationHolder, and each key's built-in default. Booleans and ints prefer the
 * store, strings prefer the remote value, and getValue parses the string as JSON into a requested
 * class and memoises the result in cache. init must run first: it selects the flavor, subscribes
 * this object to Sly and starts AppConfig. After that, notifyChangedConfig copies changed remote
 * strings into the store and empties cache.
 */
package com.dorvarex.girgir.framework.appconfig

import com.dorvarex.girgir.framework.util.JsonUtils
import event.ConfigChangedEvent
import flavor.CivilizationHolder
import flavor.AppFlavor
import app.log.LogFacade
import market.MarketHelper
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.AppConfig
import tv.athena.core.sly.Sly
import java.util.concurrent.ConcurrentHashMap

object AppConfigV2 {
    /**
     * Each entry holds the object parsed for the first caller of that key; later callers get it
     * back whatever clazz they pass.
     */
    @JvmField
    val cache = ConcurrentHashMap<String, Any>()

    @MessageBinding(scheduler = 1)
    fun notifyChangedConfig(event: ConfigChangedEvent) {
        LogFacade.info("AppConfig", "init AppConfig success")

        // 配置变更后，将新值同步到本地存储，并清理AppConfig缓存
        synchronized(AppConfigV2::class.java) {
            event.changedKeys().forEach {
                val valueFromCenter = AppConfig.getString(it, "")
                val valueFromMShared = CivilizationHolder.getStore()?.getString(it, "")
                // Empty remote values are never written, so a key emptied remotely keeps its old
                // local value.
                if (valueFromCenter.isNotEmpty() && valueFromCenter != valueFromMShared) {
                    CivilizationHolder.getStore()?.putString(it, valueFromCenter)
                }
            }
        }
        LogFacade.info("AppConfig", "clean AppConfig cache") //显示清理AppConfig缓存
        // Cleared after the store is updated, so the next getValue parses from the fresh string.
        cache.clear()
        logConfigs(event.changedKeys())
    }

    /**
     * Keeps the last matching key's default; with no match it returns a plain Any, which the
     * Boolean, Int or String casts in callers reject with an exception.
     */
    fun getDefaultValue(key: AppConfigKey): Any? {
        var value: Any = Any()
        for (value2 in AppConfigKey.values()) {
            if (value2.key == key.key) {
                value = value2.value
            }
        }
        return value
    }

    fun <T> getValue(key: AppConfigKey, clazz: Class<T>): T? {
        return try {
            if (cache.containsKey(key.key)) {
                cache[key.key] as T
            } else {
                val v = JsonUtils.fromJson(getString(key), clazz)
                // Null results are not cached, so an unparsable value is parsed again on every
                // call.
                if (v != null) {
                    cache[key.key] = v as Any
                }
                v
            }
        } catch (e: Exception) {
            LogFacade.info("AppConfig", "get() error: ${e.message}")
            null
        }
    }


    /** The value of [key] in the type of its default: Boolean, Int or String. */
    fun getValue(key: AppConfigKey): Any? = when (key.value) {
        is Boolean -> getBoolean(key)
        is Int -> getInt(key)
        else -> getString(key)
    }

    fun <T> get(key: AppConfigKey, clazz: Class<T>): T? = getValue(key, clazz)

    fun <T> getConfig(key: AppConfigKey, clazz: Class<T>): T? = getValue(key, clazz)

    fun getConfig(key: AppConfigKey): String = getString(key)

    fun getConfigString(key: AppConfigKey): String = getString(key)

    fun getString2(key: AppConfigKey): String = getString(key)

    fun getNumber(key: AppConfigKey): Int = getInt(key)

    fun isEnabled(key: AppConfigKey): Boolean = getBoolean(key)

    fun getJson(key: AppConfigKey): JSONObject? {
        return runCatching {
            JSONObject(getString(key))
        }.getOrNull()
    }

    fun refreshConfig() {
        LogFacade.info("AppConfig", "refreshConfig")
        AppConfig.refresh()
    }

    fun getBoolean(key: AppConfigKey): Boolean {
        // The stored value wins once present, and the remote or default value is written on the
        // first read. The !! throws if the store is null, unlike getString.
        return if (CivilizationHolder.getStore()!!.contains(key.key)) {
            CivilizationHolder.getStore()!!.getBoolean(key.key, false)
        } else {
            val result = AppConfig.getBoolean(key.key, getDefaultValue(key) as Boolean)
            CivilizationHolder.getStore()?.putBoolean(key.key, result)
            result
        }
    }

    fun init(code: String, url: String, flavorName: String) {
        // flavor切换era
        AppFlavor.setFlavor(flavorName)
        Sly.subscribe(this)
        val lookUpConfig = AppConfig
        lookUpConfig.init(code, url)
        // 按市场隔离配置
        val map = HashMap<String, String>()
        map["market"] = MarketHelper.getMarket()
        // Adds the market as an extra parameter, so each market gets its own configuration.
        lookUpConfig.setExtraParams(map)
        LogFacade.info("AppConfig", "start init AppConfig $flavorName")
    }

    fun getInt(key: AppConfigKey): Int {
        return if (CivilizationHolder.getStore()!!.contains(key.key)) {
            CivilizationHolder.getStore()!!.getInt(key.key, 0)
        } else {
            val result = AppConfig.getInt(key.key, getDefaultValue(key) as Int)
            CivilizationHolder.getStore()?.putInt(key.key, result)
            result
        }
    }

    /**
     * 根据key取配置值， 如果动态配置有，取动态配置，如果动态配置没有，读取本地配置
     */
    fun getString(key: AppConfigKey): String {
        // key值不能用默认的，如果是默认的，就是说不存在
        val confRemote = AppConfig.getString(key.key, "")
        // A non-empty remote value is stored on every read, and the marker "&null" is stored as is
        // but returned as "".
        if (confRemote.isNotEmpty()) {
            CivilizationHolder.getStore()?.putString(key.key, confRemote)
            return if ("&null" != confRemote) confRemote else ""
        }
        var conf = CivilizationHolder.getStore()?.getStringOrNull(key.key) ?: ""
        StringBuilder().append("getString() key: ").append(key).append(", mShared value: ").append(conf)
        // key在压缩中存在，直接取，key值为“”，说明，压缩中不存在
        if (!conf.isEmpty()) {
            return if ("&null" != conf) conf else ""
        } else {
            // Example: with remote and store both empty and a default of "abc", this returns "abc"
            // and stores it for later reads.
            conf = getDefaultValue(key) as String
            CivilizationHolder.getStore()?.putString(key.key, conf)
            return conf
        }
    }

    /**
     * Logs the current remote value of each changed key, or an empty string when there is none.
     */
    fun logConfigs(changedKeys: List<String>) {
        changedKeys.forEach {
            LogFacade.info("AppConfig", "$it:${AppConfig.getString(it, "")}")
        }
    }

}
