/*
 * Every accessor here, whether property or function, returns the same PreferenceHelper singleton,
 * so callers using any of these names read and write one store.
 */
package storage

import com.dorvarex.girgir.framework.util.PreferenceHelper

/**
 * The app's key-value store under the names callers use; each leads to the one
 * [PreferenceHelper] (the default shared preferences).
 */
object AppStorage {
    /**
     * Looked up on each call rather than cached, so the helper's own getInstance decides the
     * instance.
     */
    private fun prefs(): PreferenceHelper = PreferenceHelper.getInstance()

    /**
     * instance and store return this object itself, not the helper.
     */
    @get:JvmName("instanceValue")
    val instance get() = this
    val store get() = this

    @get:JvmName("configValue")
    val config: PreferenceHelper? get() = prefs()
    /**
     * The JvmName keeps this getter from clashing with the getConfigStore function on the JVM.
     */
    @get:JvmName("configStoreValue")
    val configStore: PreferenceHelper? get() = prefs()

    @JvmStatic fun getStore(): PreferenceHelper? = prefs()
    @JvmStatic fun getConfigStore(): PreferenceHelper? = prefs()
    @JvmStatic fun configStore(): PreferenceHelper? = prefs()
    @JvmStatic fun getAppStorage(): PreferenceHelper? = prefs()
    @JvmStatic fun default(): PreferenceHelper? = prefs()
    @JvmStatic fun get(): PreferenceHelper? = prefs()
    @JvmStatic fun getPreferences(): PreferenceHelper = prefs()
    @JvmStatic fun getInstance(): PreferenceHelper = prefs()
}
