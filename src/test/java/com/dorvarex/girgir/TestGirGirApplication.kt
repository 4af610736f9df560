package com.dorvarex.girgir

import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.repository.UserRepository
import com.yy.platform.loginlite.AuthCore

/**
 * The app's Application as Robolectric creates it (it takes Test<Application> from the test class
 * path): first it fills in what Android's installer gives every app and Robolectric leaves empty,
 * the native library folder of the device's ABI. Each test is a new app process, but the JVM keeps
 * the statics of an earlier test's app: they start empty again here — the activity stack (an
 * earlier app's activities are never destroyed), the signed-in account in memory, the users' info cached by uid, the sign-in SDK,
 * the sign-in state, the preferences store (it holds the first app's preferences), the privacy consent read once from
 * them and the "privacy dialog showing" flag (a
 * signed-in start that shows the dialog on the main page leaves it set), and the login service's
 * "login screen open".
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
        UserSession.clearCache()
        AuthCore.reset()
        Auth.authState = Auth.AuthState.NOTLOGIN
        UserRepository.getUserInfoCache().clear()
        PreferenceHelper.instance = null
        mapOf("isAgreePrivacy" to null, "isAgreePrivacyForSdkInit" to false, "showing" to false).forEach { (name, value) ->
            PrivacyDialog::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        super.onCreate()
        ServiceHub.getService(ILoginService::class.java)!!.setLoginActExistStatus(false)
    }
}
