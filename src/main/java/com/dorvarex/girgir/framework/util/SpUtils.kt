package com.dorvarex.girgir.framework.util

/** The app's key-value store ([PreferenceHelper]) under the name some callers use. */
class SpUtils private constructor(private val prefs: PreferenceHelper) {

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    /** The text stored under key, "" when there is none. */
    fun getString(key: String): String = prefs.getStringOrEmpty(key) ?: ""

    fun putLong(key: String, value: Long) = prefs.putLong(key, value)

    fun putString(key: String, value: String) = prefs.putString(key, value)

    companion object {
        @JvmStatic
        fun getInstance(): SpUtils = SpUtils(PreferenceHelper.getInstance())
    }
}
