package com.dorvarex.girgir.home.quick.vm

import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.liveplay.nano.VideoMatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.suspendCancellableCoroutine
import log.LogUtil
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import kotlin.coroutines.resume

/**
 * The quick match page's model: asks girgirLivePlay to start a match (startMatch) and keeps its
 * last answer, holds the background music switch and gives the page's tips and rule text.
 * The protocol has no unicast of a match made or of a charge asked for while matching, so
 * [matchEvents] and [chargeEvents] give none; the heart background has no config ([bgConfig]).
 */
class VQMthViewMainModel : ViewModel() {

    /** The heart background: while enabled the page shows the video flipper. */
    class BgConfig(var enable: Boolean)

    private val bgm = MutableStateFlow(false)
    private var lastResp: VideoMatch.StartMatchResp? = null

    fun matchEvents(): Flow<Unit>? = null

    fun chargeEvents(): Flow<Unit>? = null

    fun bgConfig(): BgConfig? = null

    fun flipTexts(): Flow<List<String>>? = flowOf(flipTextList())

    fun flipTextList(): List<String> = listOf(AppContextHolder.getString(R.string.video_matching))

    fun ruleContent(): String = AppContextHolder.getString(R.string.home_video_quick_match_rule)

    fun bgmState(): Flow<Boolean>? = bgm

    fun isSwitchOn(): Boolean = bgm.value

    fun setSwitch(on: Boolean, from: String) {
        LogUtil.info(TAG, "bgm $on from $from")
        bgm.value = on
    }

    /** Whether the last start-match answer gave free minutes. */
    fun hasFreeMinutes(): Boolean = (lastResp?.freeMinutes ?: 0) > 0

    /** The server's answer; a request that failed answers its failure code and message. */
    suspend fun requestStartMatch(): VideoMatch.StartMatchResp = suspendCancellableCoroutine { cont ->
        GirGirRpcService.request(RpcRequest<VideoMatch.StartMatchReq>().apply {
            serverName = "girgirLivePlay"
            functionName = "startMatch"
            reqParam = VideoMatch.StartMatchReq()
        }, object : IMessageCallback<VideoMatch.StartMatchResp> {
            override fun get() = VideoMatch.StartMatchResp()

            override fun onMessageSuccess(response: MessageResponse<VideoMatch.StartMatchResp>) {
                lastResp = response.rsp
                if (cont.isActive) cont.resume(response.rsp)
            }

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                LogUtil.info(TAG, "startMatch failed ${res.code} ${res.message}")
                val failed = VideoMatch.StartMatchResp().also {
                    it.code = res.code
                    it.message = res.message.orEmpty()
                }
                if (cont.isActive) cont.resume(failed)
            }
        })
    }

    companion object {
        private const val TAG = "VQMthViewMainModel"
    }
}
