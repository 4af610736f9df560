/*
 * Holds the current server environment. getEnv reads a stored integer from AppStorage config, but
 * only in debug mode or debuggable builds, and otherwise returns product. setEnv writes that
 * integer, and dispatchEnvChange tells each registered listener which environment is current. The
 * env and isNonProduction properties recompute from getEnv on every read.
 */
package app.env

import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.OnEnvChangeListener

import app.log.LogFacade
import app.storage.AppStorage
import tv.athena.util.AppContextHolder

object EnvManager {

    /**
     * addListener drops null and repeated listeners, so a listener added twice through it is
     * notified once per dispatch.
     */
    var listeners = ArrayList<OnEnvChangeListener>()

    @Synchronized
    fun addListener(onEnvChangeListener: OnEnvChangeListener?): EnvManager {
        if (onEnvChangeListener != null) {
            if (!listeners.contains(onEnvChangeListener)) {
                listeners.add(onEnvChangeListener)
            }
        }
        return this
    }

    fun getEnv(): Env {
        // Unless debugMode or AppContextHolder.isDebuggable is set, this is always product, whatever is stored.
        if (!debugMode && !AppContextHolder.isDebuggable) {
            return Env.PRODUCT
        }
        // stored values: 1 = product, 2 = test, 3 = dev
        val env = when (AppStorage.store.config!!.getInt(
            "PREF_ENV_SERVICE_SETTING",
            Env.TEST.value
        )) {
            1 -> {
                Env.PRODUCT
            }
            2 -> {
                Env.TEST
            }
            3 -> {
                Env.DEV
            }
            else -> {
                Env.PRODUCT
            }
        }
        LogFacade.info("EnvSetting", "getUriSetting envService=$env")
        return env
    }

    fun setEnv(envService: Env) {
        // Stores only when AppContextHolder.isDebuggable is set; otherwise the call does nothing.
        if (AppContextHolder.isDebuggable) {
            LogFacade.info("EnvSetting", "setEnvServiceSetting uri=$envService")
            AppStorage.store.config?.putInt("PREF_ENV_SERVICE_SETTING", envService.value)
        }
    }

    fun dispatchEnvChange() {
        when (getEnv()) {
            Env.DEV -> {
                listeners.forEach { i -> i.onDevelop() }
            }
            Env.PRODUCT -> {
                listeners.forEach { i -> i.onProduct() }
            }
            Env.TEST -> {
                listeners.forEach { i -> i.onTest() }
            }
        }
    }

    fun isNonProduction() = getEnv() != Env.PRODUCT

    @get:JvmName("currentEnv")
    val env: Env
        get() = getEnv()

    @get:JvmName("nonProduction")
    val isNonProduction: Boolean
        get() = isNonProduction()

    var debugMode = false

}
