/*
 * Sends the dynamic admin RPCs to the SpfAsyncDynamic server and turns each callback into a
 * suspend result. Every request goes through send, which resumes with the response on success or
 * with a null-data failure otherwise. The top, cancel-top and delete requests then pass through
 * checked, which also marks a delivered response as a failure unless its resCode is 0. Only
 * queryIsAdmin writes the shared isAdmin flag of the single instance.
 */
package com.dorvarex.girgir.dynamic.repository

import auth.IdGenerator
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.AdminDeleteCommentReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.AdminDeleteCommentResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.AdminDeleteDynamicReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.AdminDeleteDynamicResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.CancelTopDynamicReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.CancelTopDynamicResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryDynamicAdminReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryDynamicAdminResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.TopDynamicReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.TopDynamicResp
import log.LogUtil
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The dynamic admin's requests (top, cancel top, delete a dynamic or comment) and whether the
 * signed-in user is an admin, which also lifts the publish length limit.
 */
class DynamicAdminRepository private constructor() {

    /** A request's answer: [data] is the response, null when the request failed. */
    class AdminResult<T>(private val value: T?, private val ok: Boolean) {
        fun isSuccess(): Boolean = ok
        fun data(): T? = value
    }

    /** Set by [queryIsAdmin]; false until the server says otherwise. */
    val isAdmin = AtomicBoolean(false)

    companion object {
        private const val TAG = "DynamicAdminRepository"
        private const val SERVER = "SpfAsyncDynamic"

        // The one shared holder of isAdmin; the constructor is private, so no other instance
        // exists.
        val instance = DynamicAdminRepository()

        suspend fun queryIsAdmin(): AdminResult<QueryDynamicAdminResp> {
            // The query carries the signed-in uid from IdGenerator.
            val res = send("queryDynamicAdmin", QueryDynamicAdminReq().apply { uid = IdGenerator.getUid() }) { QueryDynamicAdminResp() }
            // A failed query sets the flag back to false, so an earlier true doesn't survive it.
            instance.isAdmin.set(res.data()?.isAdmin ?: false)
            return res
        }

        suspend fun topDynamic(dynamicId: Long, topDuration: Int): AdminResult<TopDynamicResp> =
            send("topDynamic", TopDynamicReq().apply {
                this.dynamicId = dynamicId
                this.topDuration = topDuration
            }) { TopDynamicResp() }.checked { it.resCode }

        suspend fun cancelTopDynamic(dynamicId: Long): AdminResult<CancelTopDynamicResp> =
            send("cancelTopDynamic", CancelTopDynamicReq().apply { this.dynamicId = dynamicId }) { CancelTopDynamicResp() }
                .checked { it.resCode }

        suspend fun deleteDynamic(dynamicId: Long): AdminResult<AdminDeleteDynamicResp> =
            send("adminDeleteDynamic", AdminDeleteDynamicReq().apply { this.dynamicId = dynamicId }) { AdminDeleteDynamicResp() }
                .checked { it.resCode }

        suspend fun deleteComment(dynamicId: Long, commentId: Long): AdminResult<AdminDeleteCommentResp> =
            send("adminDeleteComment", AdminDeleteCommentReq().apply {
                this.dynamicId = dynamicId
                this.commentId = commentId
            }) { AdminDeleteCommentResp() }.checked { it.resCode }

        /** Success only with resCode 0. */
        private fun <T> AdminResult<T>.checked(code: (T) -> Int): AdminResult<T> {
            // A failed request has no data and is returned unchanged. Example: a delivered
            // response with resCode 3 becomes a result that still holds the response but whose
            // isSuccess is false.
            val value = data() ?: return this
            return AdminResult(value, isSuccess() && code(value) == 0)
        }

        // empty builds a blank response of the expected type, returned by the callback's get.
        private suspend fun <T : MessageNano> send(function: String, req: MessageNano, empty: () -> T): AdminResult<T> =
            suspendCoroutine { cont ->
                val request = RpcRequest().apply {
                    functionName = function
                    serverName = SERVER
                    reqParam = req
                }
                // A continuation from suspendCoroutine can be resumed only once, so exactly one of
                // the two callbacks must arrive per request.
                GirGirRpcService.request(request, object : IMessageCallback<T> {
                    override fun get(): T = empty()

                    override fun onMessageSuccess(response: MessageResponse<T>) {
                        cont.resume(AdminResult(response.message, true))
                    }

                    override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                        LogUtil.i(TAG, "$function failed $res $error")
                        // Failures are logged and reported as a null-data result rather than
                        // thrown.
                        cont.resume(AdminResult(null, false))
                    }
                })
            }
    }
}
