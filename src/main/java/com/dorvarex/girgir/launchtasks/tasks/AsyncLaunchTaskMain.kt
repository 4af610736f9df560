/*
 * Runs a fixed chain of startup steps as one anchored launch task. It configures crash reporting
 * and crash rescue, then the media service, the live SDK, the task center and the local version
 * info, and finally registers a subscribe interceptor. Each service is looked up through
 * AxisServices with safe calls, so a missing service quietly skips its step. Privacy consent gates
 * only the live SDK setup and the rescue receiver report. The crash callbacks registered here
 * later reach back into the heap-dump and webview services when a crash happens.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import app.axis.AxisServices
import log.LogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.protect.JavaCrashRescue
import com.dorvarex.girgir.framework.protect.RescueReceiver
import com.dorvarex.girgir.framework.util.ApkUtils
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.framework.util.VersionInfo
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.launchtasks.AnchorTask
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.dorvarex.girgir.webview.api.IWebViewService
import com.norvino.feedback.IFeedback
import com.norvino.feedback.IHprofDump
import com.yy.hiidostatis.defs.obj.Property
import com.duowan.voice.zeus.LiveSdkInit
import com.yy.sdk.crashreport.CrashReport
import tv.athena.core.sly.Sly
import tv.athena.crash.api.ICrashCallback
import tv.athena.crash.api.ICrashService
import tv.athena.util.AppContextHolder
import tv.athena.util.JsonUtil
import tv.athena.util.LanguageUtil

/**
 * TAG is passed to AnchorTask and is also returned by getTag for the interceptor below.
 */
class AsyncLaunchTaskMain : AnchorTask(TAG) {

    companion object {

        private const val TAG = "AsyncLaunchMainTask"

        fun getTag() = TAG
    }

    /**
     * Crash service and crash rescue are set up first, so their callbacks are already registered
     * while the later initializers run.
     */
    override fun run() {
        initCrashService()
        initCrashRescue()
        initMediaService()
        initLogin()
        initTaskCenter()
        initEnv()
        // The interceptor returns false for every observer, whatever its type.
        Sly.addSubscribeInterceptor(object : Sly.SubscribeInterceptor{
            override fun interceptor(observer: Any): Boolean {
                if (observer is Fragment || observer is Activity || observer is View) {
                    getTag()
                    "interceptor:" + observer
                }
                return false
            }
        })
    }

    /**
     * Nothing else in this task depends on this step, so skipping it before consent leaves the
     * remaining steps unaffected.
     */
    fun initLogin() {
        // Returns early without setting up the live platform client until privacy is agreed.
        if(!PrivacyDialog.isPrivacyAgreed()){
            LogUtil.info(TAG, "initLogin not agree privacy")
            return
        }
        LiveSdkInit.init()
        TimeLogUtil.logTime("initLiveSDK end")
    }

    /**
     * Collects version and environment strings into one map that is attached to crash reports as
     * extra info.
     */
    fun initCrashService() {
        val versionmap = HashMap<String, String>()
        versionmap["lang"] = LanguageUtil.getLanguage()
        val verloc = "20230106-307-rec8670da7287e67c334613a77325cc07d0b5677e"
        versionmap["build"] = verloc
        versionmap["branch"] = "7.16.3"
        versionmap["architecture_version"] = "2.5.8"
        versionmap["push_sdk_version"] = "5.0.3"
        versionmap["yyservicesdk_version"] = "3.7.0"
        versionmap["c4_version"] = "1.0.11"
        versionmap["signal_sdk_version"] = "1.0.30"
        versionmap["cimsdk_version"] = "2.2.6"
        versionmap["athliveroomsdkversion"] = "2.2.1061.71"
        versionmap["turnover_version"] = "0.1.6"
        versionmap["architecture_auth_home_version"] = "2.12.3.5-cn"
        versionmap["app_version"] = "7.16.3"
        versionmap["hummer_version"] = "2.22.5"
        versionmap["yyloginlitesdk_cn_version"] = "3.6.6.8.2-cn"
        versionmap["riskcontrol_version"] = "2.0.11.13"
        versionmap["rpcservice_version"] = "1.0.1"
        versionmap["hydrasdk_version"] = "2.1.5"
        versionmap["yyservicesdk_version"] = "3.7.0"
        versionmap["apk_abi"] = ApkUtils.getAbi()
        versionmap["code"] = VersionInfo.getVersionCode(AppManager.getAppContext())

        Runtime.getRuntime().let {
            // Integer division truncates to whole megabytes, for example 268435456 bytes becomes
            // 256, stored as "256".
            val l = it.maxMemory()/(1024L)/(1024L)
            versionmap["heap"] = l.toString()
        }
        LogUtil.info(TAG, "version config:$versionmap")

        // If ICrashService or its config is absent, the map is only logged and never attached.
        AxisServices.get(ICrashService::class.java)?.config()?.addExtInfo(versionmap)
        val guid2 = AxisServices.get(IHiido::class.java)?.getHdid()
        // The GUID falls back to an empty string when IHiido is missing or getHdid returns null.
        AxisServices.get(ICrashService::class.java)?.config()?.setGUid(guid2 ?: "")
        CrashReport.CrashReportBuilder().setCrashUrl("https://crash-reporting.example/crash/reporting")
            .setAnrUrl("https://crash-reporting.example/anr/reporting")
            .setFeedbackUrl("https://crash-reporting.example/feedback/reporting")
            .setDauUrl("https://crash-reporting.example/dau/reporting")

        val ihprofDump = AxisServices.get(IHprofDump::class.java)
        "IHprofBiz " + ihprofDump
        // Both lambdas are passed to the dump service rather than evaluated here. The second one
        // builds a scene string such as "MainActivity:background" from the top activity and the
        // foreground state at the time it is invoked.
        ihprofDump?.init(
            AppManager.getAppContext(),
            { AppConfigV2.getString2(AppConfigKey.HPROF_DUMP_CONFIG) }
        ) {
            StringBuilder()
                .append(AppManager.topActivityName)
                .append(':').append(if (AppManager.isBackground()) "background" else "foreground")
                .toString()
        }
        AxisServices.get(ICrashService::class.java)?.config()?.setCrashCallback(object : ICrashCallback {
            override fun afterCrashCallback(
                crashInfo: String?,
                isNativeCrash: Boolean,
                processName: String?,
                threadName: String?,
                e: String?
            ) {

                // A heap dump is started only for Java crashes, never for native ones, and
                // receives the crash info text.
                if (!isNativeCrash) {
                    AxisServices.get(IHprofDump::class.java)
                        ?.startDump(AppManager.getAppContext(), crashInfo)
                }

            }

            override fun crashCallback(
                crashInfo: String?,
                isNativeCrash: Boolean,
                name: String?,
                t: String?,
                e: String?
            ) {
            }

            // Asks the webview service for its crash info before the crash is processed. A missing
            // service skips this.
            override fun preCrashCallback(isNativeCrash: Boolean, crashInfo: String?, processName: String?, threadName: String?) {
                val iweb = AxisServices.get(IWebViewService::class.java)
                iweb?.x5CrashInfo()
            }
        })

    }

    fun initCrashRescue() {
        // The first callback sends a statistics event whose property "crash_rescue" holds the
        // rescue text. The second forwards the same text to feedback under the CRASH_RESCUE code.
        // Both are registered before the privacy check, so they are set even without consent.
        JavaCrashRescue.setRescueCallbacks({
            val property = Property()
            property.putString("crash_rescue", it)
            AxisServices.get(IHiido::class.java)?.sendEvent(
                "4444",
                "0001",
                property
            )
        }, {
            AxisServices.get(IFeedback::class.java)?.feedbackException(
                ReportCodeURI.CRASH_RESCUE,
                "0",
                it)
        })
        if(!PrivacyDialog.isPrivacyAgreed()){
            LogUtil.info(TAG, "JavaCrashRescue not agree privacy")
            return
        }
        // Reached only once privacy is agreed, so the rescue report is never sent before consent.
        initRescueReceiver()
    }

    fun initRescueReceiver() {
        // Reports with the app context, the app id and the channel read from the app's metadata.
        RescueReceiver.report(
            AppContextHolder.getAppContext(),
            "tcqianshou",
            AppContextHolder.appId,
            JsonUtil.getMetaData(AppContextHolder.getAppContext()).getChannel()
        )
    }

    /**
     * Returns a fixed priority of 6 to AnchorTask.
     */
    override fun priority(): Int = 6

    fun initTaskCenter(){
        LogUtil.info(TAG,"initTaskCenter")
        // Initialization is skipped silently when no task center service is registered.
        AxisServices.get(ItaskCenter::class.java)?.init()
    }

    fun initMediaService(){
        AxisServices.get(IMediaService::class.java)?.init()
        TimeLogUtil.logTime("initMediaSerivce end")
    }

    @DebugLog
    fun initEnv() {
        VersionInfo.initLocalVersionInfo()
        TimeLogUtil.logTime("initEnv initLocalVersionInfo end")
    }
}
