package com.dorvarex.girgir.framework.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state for the app: [setup] keeps the application context that [isNetworkAvailable] asks.
 */
object NetUtil {

    private var context: Context? = null

    @JvmStatic
    fun setup(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
