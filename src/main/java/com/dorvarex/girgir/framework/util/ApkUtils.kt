/*
 * Guesses the app's ABI name from the suffix of its native library directory path.
 */
package com.dorvarex.girgir.framework.util

/**
 * @Description 获取应用支持的ABI，通过app libs/目录的so 进行判断
 */
object ApkUtils {

    private val TAG = "ApkUtils"

    fun getAbi(): String {
        val app = AppManager.getAppContext()
        val nativeLibDir = app.applicationInfo.nativeLibraryDir
        Logger.i(TAG, "nativeLibraryDir:$nativeLibDir")
        // Any path not ending in /lib/arm64 or /lib/x86 yields armeabi-v7a.
        return if (nativeLibDir.endsWith("/lib/arm64")) {
            "arm64-v8a"
        } else if (nativeLibDir.endsWith("/lib/x86")) {
            "x86"
        } else {
            "armeabi-v7a"
        }
    }

}
