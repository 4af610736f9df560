package tv.athena.util.pref

import com.dorvarex.girgir.framework.util.PreferenceHelper

/**
 * The app's key-value store (the framework PreferenceHelper) under the masked names its callers use:
 * `u5fe2.嚀()` gives the store, `誊(key, default)` reads a flag and `嚀(key, value)` writes one.
 */
class u5fe2 private constructor(private val prefs: PreferenceHelper) {

    fun 誊(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun 嚀(key: String, value: Boolean) = prefs.putBoolean(key, value)

    companion object 嚀 {
        fun 嚀(): u5fe2? = PreferenceHelper.getInstance()?.let { u5fe2(it) }
    }
}
