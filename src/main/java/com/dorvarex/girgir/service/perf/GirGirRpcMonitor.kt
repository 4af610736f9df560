/*
 * Times RPCs by a context string and reports slow ones. Callers mark the start with onRpcStart and
 * the end with onRpcSuccess, onRpcFailure or cancelRpc; start times sit in a concurrent map while
 * results are posted to a dedicated handler thread, where finishRpc computes elapsed time, logs it
 * and, for calls at or over the configured timeout while the service is BINDED outside
 * non-production, sends timeout reports. The enable flag is read once on first access; when off,
 * no thread is started and every public call returns at once. Connection status is copied from the
 * RPC service's status flow on an IO coroutine.
 */
package com.dorvarex.girgir.service.perf

import android.os.Handler
import android.os.HandlerThread
import app.axis.AxisServices
import app.env.EnvManager
import app.log.LogFacade
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.service.IRPCService
import com.norvino.feedback.IFeedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.athena.service.api.ConnectStatus
import java.util.concurrent.ConcurrentHashMap

object GirGirRpcMonitor {

    val instance: GirGirRpcMonitor get() = this

    interface GirGirRpcListener {
        fun onRpcSend(requestCtx: String)
    }

    private var listener: GirGirRpcListener? = null

    /**
     * Keyed by RPC context; a second onRpcStart with the same context overwrites the earlier start
     * time.
     */
    private val startTimes = ConcurrentHashMap<String?, Long?>()

    /**
     * Read from config once, on first use.
     */
    private val timeoutLazy = lazy {
        AppConfigV2.getInt(AppConfigKey.RPC_MONITOR_TIMEOUT).toLong()
    }

    private val monitorEnableLazy = lazy {
        AppConfigV2.getBoolean(AppConfigKey.RPC_MONITOR_ENABLE)
    }

    private val scopeLazy = lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    private val handlerThreadLazy = lazy {
        HandlerThread("GirGirRpcMonitor")
    }

    /**
     * Stays UNKNOWN if no IRPCService is registered, which blocks timeout reporting.
     */
    private var connectStatus: ConnectStatus = ConnectStatus.UNKNOWN

    private val debugMode: Boolean = EnvManager.isNonProduction()

    /**
     * Null when monitoring is disabled, so posts are skipped.
     */
    private var handler : Handler? = null

    /**
     * Carries the end time captured on the caller's thread, so time spent waiting in the handler
     * queue is not counted.
     */
    internal class RpcResultTask(val context: String, val success: Boolean, val endTime: Long) : Runnable {
        override fun run() {
            finishRpc(context, success, endTime)
        }
    }

    private val scope: CoroutineScope
        get() = scopeLazy.value

    private val timeoutMs: Long
        get() = timeoutLazy.value

    private val handlerThread: HandlerThread
        get() = handlerThreadLazy.value

    private val isMonitorEnabled: Boolean
        get() = monitorEnableLazy.value

    init {
        if (isMonitorEnabled) {
            handlerThread.start()
            handler = Handler(handlerThread.looper)
            scope.launch(block = {
                AxisServices.getService(IRPCService::class.java)?.svcStatusFlow?.collectLatest { status ->
                    connectStatus = status
                }
            })
        }
    }

    fun onRpcStart(context: String) {
        if (!isMonitorEnabled) return
        startTimes[context] = System.currentTimeMillis()
        // The listener is notified on the handler thread, not the caller's.
        handler?.post { notifyRpcSend(context) }
    }

    private fun notifyRpcSend(context: String) {
        listener?.onRpcSend(context)
    }

    fun onRpcSuccess(context: String)  {
        postResult(context, true)
    }

    fun onRpcFailure(context: String) {
        postResult(context, false)
    }

    private fun postResult(context: String, success: Boolean) {
        if (!isMonitorEnabled) return
        val endTime = System.currentTimeMillis()
        handler?.post(RpcResultTask(context, success, endTime))
    }

    fun cancelRpc(context: String) {
        if (!isMonitorEnabled) return
        startTimes.remove(context)
    }

    fun setListener(listener: GirGirRpcListener) {
        if (!isMonitorEnabled) return
        this.listener = listener
    }

    private fun finishRpc(context: String, success: Boolean, endTime: Long) {
        // remove returns null when the RPC was cancelled or never started, and then nothing is
        // logged or reported.
        val startTime = startTimes.remove(context)
        if (startTime != null) {
            // For example, with a 3000 ms timeout, a start at 1000 and an end at 4200 give 3200
            // ms, which counts as a timeout.
            val useTime = endTime - startTime
            val msg = if (useTime >= timeoutMs) "接口响应时间超$timeoutMs" + "ms" else ""
            if (useTime >= timeoutMs) {
                // Uses the text before the first underscore: a context getUser_42 reports getUser,
                // and one without underscores is reported whole.
                val functionName = context.split("_")[0]
                if (connectStatus == ConnectStatus.BINDED && !debugMode) {
                    AxisServices.getService(IReportCode::class.java)?.reportReturnCode(
                        ReportCodeURI.RPC_TIMEOUT,
                        functionName,
                        useTime
                    )
                    AxisServices.getService(IFeedback::class.java)?.feedbackException(ReportCodeURI.RPC_TIMEOUT,functionName, "${useTime}ms")
                }
            }
            // Non-production builds log every finished RPC; production logs only the slow ones.
            if (debugMode || useTime >= timeoutMs) {
                LogFacade.info("GirGirRpcMonitor", "rpcEnd ctx:$context,status:$connectStatus suc:$success eTime:${useTime}ms $msg")
            }
        }

    }
}
