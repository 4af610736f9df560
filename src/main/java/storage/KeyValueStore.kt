package storage

import com.dorvarex.girgir.framework.util.PreferenceHelper

/**
 * The app's key-value store (the default shared preferences, as [PreferenceHelper]) with the reads
 * that AppStorage's callers make beyond PreferenceHelper's own: a boolean with a default, whether a
 * key is set, and a string that is null when missing.
 */
class KeyValueStore : PreferenceHelper() {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences?.getBoolean(key, defaultValue) ?: defaultValue

    fun contains(key: String): Boolean = preferences?.contains(key) ?: false

    fun getStringOrNull(key: String): String? = preferences?.getString(key, null)

    fun getString(key: String): String? = getStringOrNull(key)

    companion object {
        val instance by lazy { KeyValueStore() }
    }
}
