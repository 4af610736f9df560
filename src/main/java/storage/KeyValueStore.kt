package storage

import com.dorvarex.girgir.framework.util.PreferenceHelper

/**
 * The app's key-value store: the default shared preferences, as [PreferenceHelper], with the
 * one-argument string read that AppStorage's callers make.
 */
class KeyValueStore : PreferenceHelper() {
    fun getString(key: String): String? = getStringOrNull(key)

    companion object {
        val instance by lazy { KeyValueStore() }
    }
}
