/*
 * Sets up the Hydra RPC stack once and exposes its connection status. initService reads common
 * headers and route args from the ICommonHeader axis service, configures Hydra logging, stat
 * reporting, compression and callback threading, initialises Hydra, then pushes app id, headers,
 * route args and a channel service into the ISvcService config before applying it.
 * ServiceStatusEvent messages delivered through Sly update a state flow that other components
 * observe through svcStatusFlow. refreshServiceHeaders later pushes fresh headers into RpcRequest
 * without redoing any of the setup.
 */
package com.dorvarex.girgir.service

import android.text.TextUtils
import android.util.Log
import app.axis.AxisServices
import app.constants.Keys
import app.env.EnvManager
import app.log.LogFacade
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.report.ReportCenter
import com.dorvarex.girgir.framework.setting.Env
import storage.AppStorage
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.HydraHelper
import com.dorvarex.girgir.service.event.ServiceStatusEvent
import com.dorvarex.girgir.service.request.RpcRequest
import com.hydra.Hydra
import com.hydra.RPCStatInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ISvcConfig
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.ChannelServiceImpl

@ServiceRegister(serviceInterface = IRPCService::class)
class RPCServiceImpl : IRPCService{
    companion object {
        const val TAG = "RPCServiceWrapper"

        /**
         * Maps android.util.Log levels from Hydra onto LogFacade. DEBUG lines are dropped unless
         * tv.athena.util.AppContextHolder.isDebuggable is set, ERROR goes to logcat, and unknown levels become warn.
         */
        private fun log(level: Int, msg: String) {
            val log = "L:[$level] $msg"
            when (level) {
                Log.VERBOSE -> LogFacade.verbose(TAG, log)
                Log.DEBUG -> if (tv.athena.util.AppContextHolder.isDebuggable) {
                    LogFacade.debug(TAG, log)
                }

                Log.INFO -> LogFacade.info(TAG, log)
                Log.WARN, Log.ASSERT -> LogFacade.warn(TAG, log)
                Log.ERROR -> Log.e(TAG, log)
                else -> LogFacade.warn(TAG,log)
            }
        }

        /**
         * Called by Hydra for each RPC once registered, and it re-reads the report config on every
         * call, so a cleared flag or a raised threshold takes effect without re-registering. For
         * example, with threshold 500 a 620 ms call is reported, tagged serviceName-functionName,
         * with its result code as a string; calls without a serviceId are skipped.
         */
        private fun reportRpcStat(rpcStatInfo: RPCStatInfo) {
            if (tv.athena.util.AppContextHolder.isDebuggable) {
                LogFacade.info(TAG, String.format("onStatRPC: %s", rpcStatInfo))
            }

            AppConfigV2.getValue(
                AppConfigKey.RPC_CALLBACK_REPORT_METRIC_CONFIG,
                RpcCallbackReportConfig::class.java
            )?.let { rpcReportConfig ->
                if (rpcReportConfig.enable
                    && rpcStatInfo.elapsedTime >= rpcReportConfig.threshold
                    && rpcStatInfo.serviceId != null
                ) {
                    ReportCenter.reportEvent(
                        50621,
                        "${rpcStatInfo.serviceId.serviceName}-${rpcStatInfo.serviceId.functionName}",
                        rpcStatInfo.elapsedTime,
                        "${rpcStatInfo.code}"
                    )
                }
            }
        }
    }

    /**
     * Guards initServiceComponent so Hydra is set up once; volatile so a value written on one
     * thread is seen by others.
     */
    @Volatile
    private var initialized = false

    /**
     * Holds UNKNOWN until the first ServiceStatusEvent arrives.
     */
    private var statusFlow = MutableStateFlow<ConnectStatus>(ConnectStatus.UNKNOWN)

    override val svcStatusFlow: StateFlow<ConnectStatus>
        get() = statusFlow

    override fun initService() {
        // Subscribes before the setup so status events sent while it runs can already reach
        // onServiceStatus; this happens even if the setup later throws.
        Sly.subscribe(this)
        try {
            LogFacade.info(TAG, "initService start")
            // A missing ICommonHeader service yields empty maps, so setup still proceeds with no
            // headers or route args.
            val commonHeaders: Map<String, String> = AxisServices.getService(ICommonHeader::class.java)?.commonHeader ?: mutableMapOf()
            val commonRouteArgs: Map<String, String> = AxisServices.getService(ICommonHeader::class.java)?.commonRouteArgs ?: mutableMapOf()
            initServiceComponent(commonHeaders, commonRouteArgs)
            LogFacade.info(TAG, "initService end")
            // RpcRequest gets the same headers and is refreshed only after component setup has
            // returned.
            RpcRequest.apply {
                updateHeaders(commonHeaders)
                refresh()
            }
        } catch (error: UnsatisfiedLinkError) {
            LogFacade.errorWithCause(TAG, "initService error", error)
        }
    }

    @MessageBinding
    fun onServiceStatus(evt: ServiceStatusEvent) {
        LogFacade.info(TAG, "onServiceStatus ${evt.status}")
        // StateFlow ignores assignments equal to the current value, so collectors see only
        // changes.
        statusFlow.value = evt.status
    }

    override fun initGSLBInstance() {
    }

    /**
     * Unlike initService, route args and the Hydra config are left untouched.
     */
    override fun refreshServiceHeaders() {
        LogFacade.info(TAG, "refreshServiceHeaders")
        val commonHeaders: Map<String, String> = AxisServices.getService(ICommonHeader::class.java)?.commonHeader ?: mutableMapOf()
        RpcRequest.updateHeaders(commonHeaders)
    }

    /**
     * Chooses the app id by environment: TEST and DEV have their own keys, and every other
     * environment falls to SECONDARY_ID.
     */
    private fun getAppId(): Long {
        return when(EnvManager.getEnv()) {
            Env.TEST -> Keys.DEFAULT_ID.toLong()
            Env.DEV -> Keys.PRIMARY_ID.toLong()
            else -> Keys.SECONDARY_ID.toLong()
        }
    }

    /**
     * Only in debuggable builds, overrides the server address from stored settings; both a
     * non-empty IP and a port above zero are needed, so an unset port read as 0 leaves the default
     * address in place.
     */
    private fun applyTestServerConfig(config: ISvcConfig) {
        if (tv.athena.util.AppContextHolder.isDebuggable) {
            val svcIp = AppStorage.getInstance()!!.getString(
                "ENV_SETTING_SERVER_IP",
                ""
            )
            val svcPort = AppStorage.getInstance()!!.getIntOrZero(
                "ENV_SETTING_SERVER_PORT"
            )
            if (svcIp != null && !TextUtils.isEmpty(svcIp) && svcPort > 0) {
                config.setServerIp(svcIp)
                config.setServerPort(svcPort)
                LogFacade.info(TAG, "Server test ap ip: $svcIp, port: $svcPort")
            }
        }
    }

    private fun initServiceComponent(headers: Map<String, String>, routeArgs: Map<String, String>) {
        LogFacade.info(TAG, "initServiceComponent start, status: $initialized")
        if (initialized) {
            LogFacade.info(TAG, "initServiceComponent end, has been init, not need")
            return
        }
        initialized = true
        Hydra.setLogger { level, msg -> log(level, msg) }
        AppConfigV2.getValue(
            AppConfigKey.RPC_CALLBACK_REPORT_METRIC_CONFIG,
            RpcCallbackReportConfig::class.java
        )?.let { rpcReportConfig ->
            if (rpcReportConfig.enable) {
                // The listener is registered only if reporting is enabled at init time; enabling
                // it afterwards does not register it.
                Hydra.setRPCStatListener { rpcStatInfo -> reportRpcStat(rpcStatInfo) }
            }
        }
        Hydra.enableZip(AppConfigV2.getBoolean(AppConfigKey.HYDRA_USEZIP_SWITCH))
        // The config flag disables main-thread callbacks, hence the negation.
        Hydra.setRPCCallbackInMainThread(!AppConfigV2.getBoolean(AppConfigKey.RPC_CALLBACK_MAIN_DISABLE_ALL))

        // Runs before the config chain below, which creates an RPC service instance from Hydra.
        Hydra.init(
            AppContextHolder.getContext(),
            getAppId(),
            HydraHelper.getDeviceInfo(AppContextHolder.getContext()!!)
        )
        val axisSvcConfig =
            AxisServices.getService(ISvcService::class.java)!!.config()
        // The test IP and port go onto the same config object before the chain below calls apply,
        // so they take effect together with the other settings.
        applyTestServerConfig(axisSvcConfig)
        axisSvcConfig
            .setAppId(getAppId())
            .setDefaultHeaders(headers)
            .setDefaultRouteArgs(routeArgs)
            .setSCode(50343)
            .setIService(ChannelServiceImpl(Hydra.newIRPCServiceInstance()))
            .apply()
        LogFacade.info(TAG, "initServiceComponent end")
    }
}
