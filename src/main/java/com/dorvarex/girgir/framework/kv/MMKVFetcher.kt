package com.dorvarex.girgir.framework.kv

import android.content.Context
import tv.athena.util.AppContextHolder

/** Opens the app's named key-value stores (kept as the app's shared preferences of that name). */
object MMKVFetcher {
    private val stores = HashMap<String, T>()

    /** The store [name]; [mode] is the preferences mode (0: private to the app). */
    @JvmStatic
    fun fetch(name: String, mode: Int = Context.MODE_PRIVATE): T = synchronized(stores) {
        stores.getOrPut(name) { T(AppContextHolder.getAppContext().getSharedPreferences(name, mode)) }
    }
}
