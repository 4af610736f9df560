package payexpand

import android.os.Build

/** Fields every charge order carries in its expand JSON: the client's platform. */
object PayExpandParams {
    @JvmStatic
    fun getCommonParams(): Map<String, String> = mapOf(
        "platform" to "android",
        "osVersion" to (Build.VERSION.RELEASE ?: ""),
        "model" to (Build.MODEL ?: "")
    )
}
