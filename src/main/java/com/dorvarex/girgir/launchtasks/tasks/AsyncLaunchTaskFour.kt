/*
 * Acts as an anchor launch task that brings up app services in a fixed order: login, video chat,
 * CaldeTor, video beauty, share config, update, feedback logs and A/B testing, then
 * InnerDialogTask. It then hooks SVGA out-of-memory reports and accessibility-detection callbacks
 * to IHiido events. Finally it hands CSJ setup to CSJMangerHolder, eagerly or lazily according to
 * remote common config. Login and A/B test setup return early until privacy is agreed. Each
 * service comes from ServiceHub and is used through safe calls, so a service that is not
 * registered is skipped.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.VersionInfo
import com.dorvarex.girgir.update.UpdateConfig
import com.dorvarex.girgir.update.api.IUpdateCallBack
import com.dorvarex.girgir.update.api.IUpdateService
import axis.ServiceHub
import app.env.EnvManager
import logging.LogUtil
import com.dorvarex.girgir.BuildConfig
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.ad.CSJMangerHolder
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.anti.AccessibilityDetect
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.svga.SVGAConfigStore
import com.dorvarex.girgir.framework.util.ConfigSwitch
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.launchtasks.AnchorTask
import com.dorvarex.girgir.launchtasks.InnerDialogTask
import com.dorvarex.girgir.login.ILoginService
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.norvino.feedback.IFeedback
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.share.api.IShareService
import tv.athena.util.AppContextHolder

/**
 * The task registers under the companion's taskName, the name other tasks must use to depend on
 * it.
 */
class AsyncLaunchTaskFour : AnchorTask(taskName) {

    companion object {
        val taskName = "AsyncLaunchTaskFour"

        /**
         * 初始化穿山甲
         */
        fun initCsj() {
            val shown = PrivacyDialog.isPrivacyShown()
            // This is true only when the dialog was shown and the service reports
            // isPrivacyChange() as false; an unshown dialog or a missing service gives false.
            val privacyIsChange = if (shown) {
                ServiceHub.AxisServices.getService(IPrivacyService::class.java)?.isPrivacyChange() == false
            } else {
                false
            }
            val isBeta = EnvManager.isNonProduction()
            val context = AppContextHolder.appContext
            // Both IDs switch together between the test and production values based on
            // EnvManager.isNonProduction().
            val csjId = if (isBeta) "YOUR_CSJ_APP_ID_TEST" else "YOUR_CSJ_APP_ID"
            val codeId = if (isBeta) "YOUR_CSJ_CODE_ID_TEST" else "YOUR_CSJ_CODE_ID"
            CSJMangerHolder.initCsj(context, csjId, "心动牵手", codeId, "tcqianshou", privacyIsChange)
        }
    }

    @DebugLog
    override fun run() {
        initLogin()
        initVideoChat()
        initCaldeTor()
        initVideoBeauty()
        applyShareConfig()
        initUpdate()
        ServiceHub.AxisServices.getService(IFeedbackLogService::class.java)?.init(AppContextHolder.appContext as Application)
        initAbTest()
        InnerDialogTask.start()

        val svgaConfigString = AppConfigV2.getString2(AppConfigKey.SVGA_PERFORM_CONFIG)
        // The callback files an SVGA crash feedback and sends an IHiido event whose property
        // carries the SVGA value under the svga_oom prefix.
        SVGAConfigStore.init(svgaConfigString) {
            // SVGA OOM
            ServiceHub.AxisServices.getService(IFeedback::class.java)?.
            feedbackException(ReportCodeURI.SVGA_CRASH, "0", "SVGA-OOM")
            val property = Property()
            property.putString("normal", "svga_oom:$it")
            ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("4444", "0001", property)
        }
        AccessibilityDetect.init(AppContextHolder.appContext as Application) { str ->
            val property = Property()
            property.putString("accessibilityCrash", str)
            // runCatching keeps a throwing ConfigSwitch check from blocking the event send; the
            // mIsFinalEnabled key is added only when the check returns true.
            runCatching {
                if (ConfigSwitch.isFinalEnabled()) {
                    property.putString("mIsFinalEnabled", "")
                }
            }
            ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("4444", "0001", property)
        }
        initCsjLazily()
    }

    @DebugLog
    fun initAbTest() {
        // Without privacy agreement, the A/B test service is not initialized, and the call only
        // logs a warning.
        if (!PrivacyDialog.isPrivacyAgreed()) {
            LogUtil.warn(taskName, "initKinds not agree privacy")
            return
        }
        val abTestService = ServiceHub.AxisServices.getService(IABTestService::class.java)
        abTestService?.init()
    }

    fun getAppId(): Long {
        // TEST and DEV use their own BuildConfig ids, and every other env uses the product id;
        // each string must parse as a Long, or toLong() throws NumberFormatException.
        return when (EnvManager.getEnv()) {
            Env.TEST -> BuildConfig.service_appid_test.toLong()
            Env.DEV -> BuildConfig.service_appid_dev.toLong()
            else -> BuildConfig.service_appid_product.toLong()
        }
    }

    fun initCsjLazily() {
        val commonConfig = AppConfigV2.getJson(AppConfigKey.COMMON_CONFIG)
        // If the config exists but lacks the key, this defaults to true; if there is no config at
        // all, it is false.
        val lazyInitCsj = commonConfig?.optBoolean("lazyInitCsj", true) ?: false
        CSJMangerHolder.runLazily({ initCsj() }, lazyInitCsj)
    }

    @DebugLog
    fun initLogin() {
        if (!PrivacyDialog.isPrivacyAgreed()) {
            LogUtil.warn(taskName, "initLogin not agree privacy")
            return
        }
        val loginService = ServiceHub.AxisServices.getService(ILoginService::class.java)
        // The login service is initialized with the app id for the current env, so test builds log
        // in against the test service.
        loginService?.init(getAppId())
        val privacyService = ServiceHub.AxisServices.getService(IPrivacyService::class.java)
        // Auto-login runs only when the privacy service exists and reports no change; a null
        // service means no auto-login.
        if (privacyService?.isPrivacyChange() == false) {
            Auth.autoLoginNow2()
        }
        TimeLogUtil.logTime("initLogin end")
    }

    /** The 1v1 call service hears incoming call invites from its creation on. */
    @DebugLog
    fun initVideoChat() {
        ServiceHub.AxisServices.getService(IVideoChatService::class.java)
    }

    @DebugLog
    fun initVideoBeauty() {
        val videoBeautyService = ServiceHub.AxisServices.getService(IVideoBeautyService::class.java)
        videoBeautyService?.init()
    }

    @DebugLog
    fun initCaldeTor() {
        val service = ServiceHub.AxisServices.getService(ICaldeTorService::class.java)
        service?.init()
    }

    /** Hands the update service this install's settings and checks for a new version on the main thread. */
    @DebugLog
    fun initUpdate() {
        val app = AppContextHolder.appContext
        // Without an update service, the method returns before VersionInfo is initialized.
        val service = ServiceHub.AxisServices.getService(IUpdateService::class.java) ?: return
        // This must run before VersionInfo.versionName is read into the UpdateConfig below.
        VersionInfo.initLocalVersionInfo()
        service.setUpdateConfig(UpdateConfig(app, "tcqianshou", "tcqianshou", VersionInfo.versionName, "", false, "", null,
            object : IUpdateCallBack {
                // Because this is a getter, each read fetches whichever activity is on top at that
                // moment, not the one present during setup.
                override val currentActivity: Activity? get() = AppManager.getTopActivity()
                override fun onLogout() {
                    ServiceHub.AxisServices.getService(ILoginService::class.java)?.logout(app)
                }
            }))
        // post defers the check to a later main-looper turn, after the config has been set, even
        // when this method already runs on the main thread.
        Handler(Looper.getMainLooper()).post { service.checkForUpdateAuto(app) }
    }

    @DebugLog
    fun applyShareConfig() {
        val share = ServiceHub.AxisServices.getService(IShareService::class.java)
        // If config() returns null, apply() is skipped.
        share?.config()?.apply()
    }
}
