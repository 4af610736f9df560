package com.dorvarex.girgir

import com.dorvarex.girgir.framework.util.AppManager

/**
 * The app's Application as Robolectric creates it (it takes Test<Application> from the test class
 * path): first it fills in what Android's installer gives every app and Robolectric leaves empty,
 * the native library folder of the device's ABI. Each test is a new app process, so the activities of an earlier
 * test's app (never destroyed) leave AppManager's stack.
 */
class TestGirGirApplication : GirGirApplication() {
    override fun onCreate() {
        if (applicationInfo.nativeLibraryDir == null) {
            val abi = when (System.getProperty("os.arch")) {
                "aarch64" -> "arm64"
                "x86_64", "amd64" -> "x86_64"
                else -> "arm"
            }
            applicationInfo.nativeLibraryDir = "${applicationInfo.dataDir}/lib/$abi"
        }
        AppManager.activityStack.clear()
        super.onCreate()
    }
}
