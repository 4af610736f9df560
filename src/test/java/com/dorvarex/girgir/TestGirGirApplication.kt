package com.dorvarex.girgir

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.repository.UserRepository
import com.yy.platform.loginlite.AuthCore
import org.robolectric.shadows.ShadowContentResolver
import tv.athena.core.sly.Sly

/**
 * The app's Application as Robolectric creates it (it takes Test<Application> from the test class
 * path): first it fills in what Android's installer gives every app and Robolectric leaves empty,
 * the native library folder of the device's ABI; and it installs the manifest's content providers,
 * as Android does before the Application's onCreate. Each test is a new app process, but the JVM keeps
 * the statics of an earlier test's app: they start empty again here — the activity stack (an
 * earlier app's activities are never destroyed; they hear the bus no more), the signed-in account in memory, the users' info cached by uid, the sign-in SDK,
 * the sign-in state, the preferences store (it holds the first app's preferences), the privacy consent read once from
 * them and the "privacy dialog showing" flag (a
 * signed-in start that shows the dialog on the main page leaves it set), the login service's
 * "login screen open", the IM cloud SDK's state (not yet set up), and the process lifecycle (an earlier app's activities stay started; its
 * provider sets it up again).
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
        (ProcessLifecycleOwner.get() as ProcessLifecycleOwner).let { owner ->
            mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true,
                "mRegistry" to LifecycleRegistry(owner)).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
            }
        }
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.sortedByDescending { it.initOrder }?.forEach { info ->
            val provider = Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(this, info)
            info.authority.split(';').forEach { ShadowContentResolver.registerProviderInternal(it, provider) }
        }
        AppManager.activityStack.onEach { Sly.unsubscribe(it) }.clear()
        UserSession.clearCache()
        AuthCore.reset()
        Auth.authState = Auth.AuthState.NOTLOGIN
        UserRepository.getUserInfoCache().clear()
        PreferenceHelper.instance = null
        mapOf("isAgreePrivacy" to null, "isAgreePrivacyForSdkInit" to false, "showing" to false).forEach { (name, value) ->
            PrivacyDialog::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        com.syroren.im.HMR::class.java.getDeclaredField("state").apply { isAccessible = true }.set(null, com.syroren.im.HMR.State.Unavailable)
        super.onCreate()
        ServiceHub.getService(ILoginService::class.java)!!.setLoginActExistStatus(false)
    }
}
