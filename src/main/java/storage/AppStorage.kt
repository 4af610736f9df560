package storage

import com.dorvarex.girgir.framework.util.PreferenceHelper

/**
 * The app's key-value store under the names callers use; each leads to the one [KeyValueStore]
 * (a [PreferenceHelper] over the default shared preferences).
 */
object AppStorage {
    private fun prefs(): KeyValueStore = KeyValueStore.instance

    val instance get() = this
    val store get() = this

    @get:JvmName("configValue")
    val config: KeyValueStore? get() = prefs()
    @get:JvmName("configStoreValue")
    val configStore: KeyValueStore? get() = prefs()

    @JvmStatic fun getStore(): KeyValueStore? = prefs()
    @JvmStatic fun getConfigStore(): KeyValueStore? = prefs()
    @JvmStatic fun configStore(): KeyValueStore? = prefs()
    @JvmStatic fun getAppStorage(): KeyValueStore? = prefs()
    @JvmStatic fun default(): KeyValueStore? = prefs()
    @JvmStatic fun get(): KeyValueStore? = prefs()
    @JvmStatic fun getPreferences(): KeyValueStore = prefs()
    @JvmStatic fun getInstance(): KeyValueStore = prefs()
}
