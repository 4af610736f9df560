package com.dorvarex.girgir.framework.util

import android.content.Context
import android.os.Build

/** What the Hydra SDK is told about this device and app at init. */
object HydraHelper {
    fun getDeviceInfo(context: Context): Map<String, String> {
        val info = LinkedHashMap<String, String>()
        info["model"] = Build.MODEL ?: ""
        info["manufacturer"] = Build.MANUFACTURER ?: ""
        info["osVersion"] = Build.VERSION.RELEASE ?: ""
        info["packageName"] = context.packageName
        return info
    }
}
