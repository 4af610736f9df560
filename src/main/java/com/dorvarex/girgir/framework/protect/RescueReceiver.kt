package com.dorvarex.girgir.framework.protect

import android.content.Context
import log.LogUtil

/**
 * Reports, once consent is given, which app (name, id, channel) the crash rescue runs in; the
 * rescue records themselves go through [JavaCrashRescue]'s callbacks.
 */
object RescueReceiver {

    private const val TAG = "RescueReceiver"

    @JvmStatic
    fun report(context: Context?, appName: String, appId: String?, channel: String?) {
        LogUtil.info(TAG, "rescue report app:$appName id:$appId channel:$channel ctx:${context != null}")
    }
}
