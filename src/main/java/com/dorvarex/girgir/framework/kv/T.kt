package com.dorvarex.girgir.framework.kv

import android.content.SharedPreferences

/** A named key-value store (see [MMKVFetcher]); every put is written at once. */
class T(private val prefs: SharedPreferences) {

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** A copy of the stored set (or of [defaultValue]), free to change and put back. */
    fun getStringSet(key: String, defaultValue: Set<String>?): MutableSet<String>? =
        (prefs.getStringSet(key, defaultValue) ?: defaultValue)?.toMutableSet()

    fun putStringSet(key: String, value: Set<String>?) = prefs.edit().putStringSet(key, value?.toSet()).apply()

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun contains(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
