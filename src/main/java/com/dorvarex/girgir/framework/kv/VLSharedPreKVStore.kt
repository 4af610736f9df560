/*
 * Reads and writes long values in one shared preferences file, "vl_shared_kv", through the single
 * instance that sharedKvStore() builds lazily. Each access looks the preferences up again, and
 * each put is applied asynchronously.
 */
package com.dorvarex.girgir.framework.kv

import android.content.Context
import tv.athena.util.AppContextHolder

/** The app's shared key-value store of numbers (kept in the shared preferences). */
class VLSharedPreKVStore private constructor(private val name: String) {

    private val prefs get() = AppContextHolder.getContext()!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    companion object {
        private val shared by lazy { VLSharedPreKVStore("vl_shared_kv") }

        fun sharedKvStore(): VLSharedPreKVStore = shared
    }
}
