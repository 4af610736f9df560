package com.dorvarex.girgir.framework.kv

import android.content.Context
import tv.athena.util.AppContextHolder

/** Opens the key-value store of the given name (kept in the app's shared preferences). */
object MMKVFetcher {

    fun fetch(name: String, mode: Int): T {
        val prefs = AppContextHolder.getContext()!!.getSharedPreferences(name, if (mode == 0) Context.MODE_PRIVATE else mode)
        return object : T {
            override fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

            override fun putString(key: String, value: String?) {
                prefs.edit().putString(key, value).apply()
            }
        }
    }
}
