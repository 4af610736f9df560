/*
 * Runs the app's synchronous startup steps as an AnchorTask, calling them in a fixed order from
 * run() on the main thread. The privacy state is synced first, because initGslb, initService,
 * initChat and every DNS lookup from createDns branch on PrivacyDialog.isAgreePrivacyForSdkInit().
 * The steps share state through process-wide singletons such as AppManager, AppConfigV2 and the
 * ServiceHub service registry, so order matters. For example, initBasicConfig sets
 * AppManager.flavor before initAppConfig passes it to AppConfigV2.init, and initMonitor runs
 * inside initAppConfig after that init.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.app.Application
import android.content.Context
import android.net.http.HttpResponseCache
import com.duowan.voice.shortvideo.IShortVideo
import com.dorvarex.girgir.commonresource.bean.domain.DomainHostManager
import com.dorvarex.girgir.commonresource.bean.domain.replaceHostWithStatus
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.hugo.HugoManager
import com.dorvarex.girgir.framework.hugo.monitor.HugoMonitorManager
import com.dorvarex.girgir.framework.perf.IPerfMonitor
import com.dorvarex.girgir.framework.perf.IPerfMonitorScene
import com.dorvarex.girgir.framework.perf.PerfMonitorConfig
import com.dorvarex.girgir.framework.perf.PerfMonitorScene
import com.dorvarex.girgir.framework.perf.thread.IPerfReporter
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.NetUtil
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.launchtasks.AnchorTask
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.richtext.api.IRichTextService
import com.dorvarex.girgir.service.ICommonHeader
import com.dorvarex.girgir.service.IRPCService
import com.dorvarex.girgir.service.perf.GirGirRpcSceneMonitor
import com.lorranex.meta.privacy.PrivacyMeta
import com.yy.hiidostatis.defs.obj.Property
import net.slog.SLogBinder
import net.slog.SLogManager
import okhttp3.Dns
import axis.ServiceHub
import app.crash.TryCatchUtils
import app.env.EnvManager
import log.L
import app.perf2.PerfInstaller
import netconfig.CivilizationConfig
import netconfig.CivilizationHolder
import netconfig.ResourceHelper
import logger.LoggerFactoryImpl
import java.io.File
import java.net.InetAddress
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.util.DebugConfig

/**
 * @Description: 同步启动任务
 */
class SyncLaunchTaskMain : AnchorTask(TAG) {

    /**
     * TAG names this task for AnchorTask and the log lines. ROOT_NAME and LOG_DIR are relative
     * names handed to AppManager in initBasicConfig, so LOG_DIR is "girgir/logs".
     */
    companion object {
        val TAG: String = SyncLaunchTaskMain::class.java.simpleName
        val ROOT_NAME = "girgir"
        val LOG_DIR = ROOT_NAME + "/logs"
        /**
         * Logs each host, then returns whatever the platform's default HttpsURLConnection verifier
         * decides, so the verdict matches the default and only the log line is added.
         */
        private fun verifyHostname(hostname: String, session: SSLSession?): Boolean {
            L.info(TAG, "default hostname verify $hostname")
            val defaultVerifyResult = HttpsURLConnection.getDefaultHostnameVerifier()
                .verify(hostname, session)
            return defaultVerifyResult
        }
    }

    /**
     * Wraps verifyHostname as a HostnameVerifier so initHttp can pass it to the HTTP service
     * config.
     */
    val hostnameVerifier: HostnameVerifier =
        HostnameVerifier { hostname, session -> SyncLaunchTaskMain.verifyHostname(hostname, session) }

    @DebugLog
    override fun run() {
        TimeLogUtil.logTime("SyncLaunchTaskMain run start")

        //1.首次获取Privacy ,用于接下来的前置初始化权限
        initPrivacyAgree()

        //2.初始化GSLB服务
        initGslb()

        //3.同步初始化基础Service
        initService()

        //5.初始化基本配置
        initBasicConfig()

        //6.占位
        initPlaceholder()

        //7.初始化环境变量
        initEnv()

        //8.初始化Hugo埋点
        initHugo()

        //9.初始化slog
        initSlog()

        //10.初始化富文本
        initRichText()

        //11.初始化Http
        initHttp()

        //12.新版域名替换
        initHostReplace()

        // 13.初始化app配置
        initAppConfig()

        //14.初始化首页
        initHome()

        // 15.初始化充值与支付以及充值服务配置根据充值服务配置提取全部充值通道使用
        initRevenue()

        // 16.初始化IM请求
        initChat()
        TimeLogUtil.logTime("SyncLaunchTaskMain run end")
    }

    /**
     * Either condition skips GSLB setup: privacy not agreed, or the USE_GSLB_SWITCH config
     * comparing equal to false.
     */
    fun initGslb() {
        if (!PrivacyDialog.isAgreePrivacyForSdkInit() || AppConfigV2.getBoolean(
                AppConfigKey.USE_GSLB_SWITCH
            ) == false
        ) {
            return
        }
        // ResourceHelper is initialised here. After privacy is agreed, the DNS from createDns
        // resolves through ResourceHelper.lookup.
        ResourceHelper.init()
        ServiceHub.AxisServices.getService(IRPCService::class.java)?.initGSLBInstance()
    }

    fun initAppConfig() {
        CivilizationHolder.init()
        AppConfigV2.init("tcqianshou", "http://apipubless.appdomain.example", AppManager.flavor)
        // The !! throws if the app context holder is still empty at this point.
        NetUtil.setup(AppContextHolder.getAppContext()!!)
        // initMonitor reads PREF_MONITOR_CONFIG from AppConfigV2, so it must come after
        // AppConfigV2.init above.
        initMonitor()
        CivilizationConfig.init()
        TimeLogUtil.logTime("initAppConfig end")
    }

    @DebugLog
    fun initService(): Boolean {
        // Returns false without touching the RPC service when privacy is not agreed. Otherwise it
        // returns true, even when IRPCService is absent, since that call is null-safe.
        if (PrivacyDialog.isAgreePrivacyForSdkInit() == false) {
            L.info(TAG, "initService not agree privacy")
            return false
        }
        ServiceHub.AxisServices.getService(IRPCService::class.java)?.initService()
        TimeLogUtil.logTime("initService end")
        return true
    }

    @DebugLog
    fun initEnv() {
        // The personal service's URL provider is added before dispatchEnvChange, so
        // environment-change handling runs with it registered.
        ServiceHub.AxisServices.getService(IPersonalService::class.java)?.addUrlProvider()
        EnvManager.dispatchEnvChange()
        TimeLogUtil.logTime("initEnv end")
    }

    @DebugLog
    fun initRevenue() {
        ServiceHub.AxisServices.getService(IPayUIService::class.java)?.init()
        ServiceHub.AxisServices.getService(IGiftUIService::class.java)?.init()
        ServiceHub.AxisServices.getService(IVipUIService::class.java)?.init()

        // serverConfig and the revenue server names are read only for the log line below, before
        // IRevenueConfigService.init is called.
        val serverConfig = ServiceHub.AxisServices.getService(IRevenueConfigService::class.java)?.serverConfig
        val allFilterServerName = ServiceHub.AxisServices.getService(IRevenueConfigService::class.java)?.getAllRevenueSrvName()
        L.info(AsyncLaunchTaskMain.getTag(), "serverConfig:$serverConfig,allFilterServerName:$allFilterServerName")
        ServiceHub.AxisServices.getService(IRevenueConfigService::class.java)?.init()
        TimeLogUtil.logTime("initRevenue end")

    }

    fun initMonitor() {
        // Monitoring is installed only when monitorSwitch is exactly true; a missing config or a
        // false switch leaves it off. The mode is DEBUG or RELEASE from DebugConfig.isDebug.
        val config = AppConfigV2.getValue(AppConfigKey.PREF_MONITOR_CONFIG, PerfMonitorConfig::class.java)
        if (config?.monitorSwitch == true) {
            PerfInstaller.Installer.install(
                AppContextHolder.getAppContext()!! as Application,
                if (DebugConfig.isDebug) IPerfMonitor.MonitorMode.DEBUG else IPerfMonitor.MonitorMode.RELEASE,
                object : IPerfReporter {
                    // Each perf report becomes one Hiido event holding the scene alias and the
                    // count. The count gets a trailing dot, so 3 is sent as "3.".
                    override fun onReport(prefScene: IPerfMonitorScene, tCount: Int) {
                        val property = Property()
                        property.putString("pref_scene", prefScene.alias().toString())
                        property.putString("t_count", tCount.toString() + ".")
                        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("4444", "0001", property)
                    }
                })

            //绑定rpc监控
            GirGirRpcSceneMonitor().run {
                // The RPC scene monitor watches the 1v1, home and IM scenes and is installed on
                // the same Application.
                scenes.addAll(
                    listOf(
                        PerfMonitorScene.SCENE_1V1,
                        PerfMonitorScene.SCENE_HOME,
                        PerfMonitorScene.SCENE_IM
                    )
                )
                install(AppContextHolder.getAppContext()!! as Application)
            }
        }

    }

    fun initHttp() {
        // The !! throws if no IHttpService is registered. create gets 10 * 1000L = 10,000.
        ServiceHub.AxisServices.getService(IHttpService::class.java)!!.apply {
            config().hostnameVerifier(hostnameVerifier)
                .create(10 * 1000L)
                .addRequestInterceptor(object : IRequestInterceptor {
                    // Runs per request. If replaceHostWithStatus reports true as its first value,
                    // the URL becomes the second value, or an empty string when that is null.
                    // Common headers are then added, with !! throwing if ICommonHeader is missing,
                    // and the method always returns true.
                    override fun intercept(iRequest: IRequest<*>): Boolean {
                        iRequest.url?.let {
                            val check = it.replaceHostWithStatus()
                            if (check.first) {
                                iRequest.url = check.second ?: ""
                                L.info(TAG, "replace：url: $it, newUrl: ${check.second}")
                            }
                        }

                        iRequest.addHeaders(ServiceHub.AxisServices.getService(ICommonHeader::class.java)!!.commonHeader)
                        L.info(TAG, "addHeaders intercept url:${iRequest.url} headers:${iRequest.headers}")
                        return true
                    }
                })
                .reportMatrixReturnCode(50344)
                .dns(createDns())
                .apply()

            //小视频DNS
            ServiceHub.AxisServices.getService(IShortVideo::class.java)?.setDns(createDns())
        }



        // Installs a 64 * 1024 * 1024 = 67,108,864 byte response cache under cacheDir/http. A
        // failure is logged rather than thrown, so startup continues without the cache.
        TryCatchUtils.tryCatch(
            {
                val cacheDir = AppContextHolder.getAppContext()!!.cacheDir
                HttpResponseCache.install(File(cacheDir, "http"), 64 * 1024 * 1024)
            },
            {
                L.error(AsyncLaunchTaskMain.getTag(), "HTTP response cache installation failed:$it")
            })
        TimeLogUtil.logTime("initHttp end")
    }

    fun initChat() {

        // Group chat setup is skipped entirely until privacy is agreed.
        if (PrivacyDialog.isAgreePrivacyForSdkInit() == false) {
            L.info(TAG, "initChat not agree privacy")
            return
        }
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.initGroupChat()
    }

    @DebugLog
    fun initPrivacyAgree() {
        //同步获取Privacy
        PrivacyDialog.syncAgreeState()
        PrivacyMeta.setAgree(
            PrivacyDialog.isAgreePrivacyForSdkInit(),
            AppManager.getAppContext(),
            true
        )
        TimeLogUtil.logTime("initPrivacyAgree end")
    }

    @DebugLog
    fun initBasicConfig() {
        // With no app context, the root dir, log dir and AppManager.appContext are left unset, but
        // the flavor below is still assigned.
        AppContextHolder.getAppContext()?.let {
            AppManager.initRootDir(it, ROOT_NAME)
            AppManager.setLogDir(it, LOG_DIR)
            AppManager.appContext = it
            TimeLogUtil.logTime("initBasicConfig end")
        }
        AppManager.flavor = "tcqianshou"
    }

    @DebugLog
    fun initHugo() {
        HugoManager.install(DebugConfig.isDebug)
        HugoMonitorManager.install(DebugConfig.isDebug)
    }

    @DebugLog
    override fun isRunOnMainThread(): Boolean {
        return true
    }

    @DebugLog
    fun initPlaceholder() {

    }

    fun initHostReplace() {
        DomainHostManager.loadHostReplaceMap()
    }

    fun createDns(): IDns {
        return object : IDns {
            /**
             * Privacy is checked on every lookup, so once the user agrees, later lookups switch to
             * ResourceHelper without rebuilding the client. Before that, OkHttp's system DNS is
             * used, with a null hostname passed as an empty string.
             */
            override fun lookup(hostname: String?): List<InetAddress>? {
                L.info(TAG, "lookup $hostname ${PrivacyDialog.isAgreePrivacyForSdkInit()}")
                return if (PrivacyDialog.isAgreePrivacyForSdkInit()) {
                    ResourceHelper.lookup(hostname)
                } else {
                    Dns.SYSTEM.lookup(hostname ?: "")
                }
            }
        }
    }

    fun initHome() {
        ServiceHub.AxisServices.getService(IHomeService::class.java)?.initConfig()
    }

    fun initRichText() {
        ServiceHub.AxisServices.getService(IRichTextService::class.java)?.init()
    }

    fun initSlog() {
        // The binder hands SLogManager a new LoggerFactoryImpl that is created once, when the
        // binder object is built.
        SLogManager.setBinder(object : SLogBinder {
            override val iLoggerFactory: LoggerFactoryImpl = LoggerFactoryImpl()
        })
    }
}
