package com.dorvarex.girgir.home.quick.repo

import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.home.quick.view.QuickMatchActivity
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.liveplay.nano.VideoMatch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import log.LogUtil
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The quick video match's state for the home's match buttons: the last answer of girgirLivePlay
 * queryIndexState (the matching avatars, free time), asked again by [refresh].
 */
object QuickMatchRepo {
    private const val TAG = "QuickMatchRepo"

    private val state = MutableStateFlow<VideoMatch.QueryIndexStateResp?>(null)

    val matchingStateFlow: StateFlow<VideoMatch.QueryIndexStateResp?> get() = state

    fun refresh() {
        GirGirRpcService.request(RpcRequest<VideoMatch.QueryIndexStateReq>().apply {
            serverName = "girgirLivePlay"
            functionName = "queryIndexState"
            reqParam = VideoMatch.QueryIndexStateReq()
        }, object : IMessageCallback<VideoMatch.QueryIndexStateResp> {
            override fun get() = VideoMatch.QueryIndexStateResp()

            override fun onMessageSuccess(response: MessageResponse<VideoMatch.QueryIndexStateResp>) {
                state.value = response.rsp
            }

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                LogUtil.info(TAG, "queryIndexState failed ${res.code} ${res.message}")
            }
        })
    }

    /**
     * Whether a match is running. The answer carries no such state: the quick match page matches
     * while it is open, so a match runs while it is on the activity stack.
     */
    fun isMatching(matchState: VideoMatch.QueryIndexStateResp): Boolean =
        AppManager.getActivityStack().any { it is QuickMatchActivity && !it.isFinishing }
}
