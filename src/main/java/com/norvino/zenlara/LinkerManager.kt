/*
 * Fetches the box icon configuration over the chat service RPC and delivers it two ways: as the
 * return value of the suspend call and through boxIconState. linkConfig builds a request carrying
 * the current group's BaseReq and bridges the callback into a cancellable coroutine. On either
 * outcome it resumes the caller first, then emits to the state flow on the IO scope. A failure
 * never throws and instead becomes an empty default response.
 */
package com.norvino.zenlara

import app.log.LogFacade
import com.duowan.voice.family.protocol.svc.FamilySvcPlayBox
import com.norvino.zenlara.service.ChatServiceCaller
import com.norvino.zenlara.service.ProtoCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

object LinkerManager {

    /**
     * With SupervisorJob, one launched emit that fails does not cancel the scope or its other
     * children.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    private const val TAG = "LinkerManager"
    /**
     * Starts as an empty response. StateFlow drops a value equal to the current one, so emitting
     * another empty response gives collectors no new update.
     */
    val boxIconState =
        MutableStateFlow(FamilySvcPlayBox.GetBoxIconResp.newBuilder().build())

    suspend fun linkConfig(): FamilySvcPlayBox.GetBoxIconResp {
        return suspendCancellableCoroutine { continuation ->
            val req = FamilySvcPlayBox.GetBoxIconReq.newBuilder()
                .setBaseReq(ZenlaRaSdk.buildBaseReqWithCurrentGroup())
                .build()

            val callback = ProtoCallback(FamilySvcPlayBox.GetBoxIconResp::class.java).apply {
                onSuccess { resp ->
                    LogFacade.info(TAG, "linkConfig success icon:${resp.iconURL}, ${resp.popupURL}")
                    // Resumes before emitting, and the emit runs in its own coroutine, so the
                    // caller can hold the result before boxIconState changes.
                    continuation.resume(resp, null)
                    scope.launch {
                        boxIconState.emit(resp)
                    }
                }
                onFail { code, message ->
                    LogFacade.info(TAG, "linkConfig onFail $code $message")
                    // A failed call resolves to an empty response, which is the same value the
                    // flow starts with.
                    continuation.resume(FamilySvcPlayBox.GetBoxIconResp.newBuilder().build(), null)
                    scope.launch {
                        boxIconState.emit(
                            FamilySvcPlayBox.GetBoxIconResp.newBuilder().build()
                        )
                    }
                }
            }

            ChatServiceCaller.request(
                req,
                "family_biz_play",
                "getBoxIcon",
                null,
                callback
            )
        }
    }
}
