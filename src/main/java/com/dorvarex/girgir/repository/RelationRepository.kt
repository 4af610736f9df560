/*
 * Wraps the spfRelationshipchain service: paged relation lists, follow and block operations, and
 * the current user's status toward another user. Every call builds its request and passes it to
 * the private send helper. send turns a response with code 0 into onSuccess, and any other code or
 * a transport failure into onFail. Results reach an optional IDataCallback. With a null callback,
 * the request is still sent and its result is dropped.
 */
package com.dorvarex.girgir.repository

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfRelationshipchain
import log.LogUtil
import model.FollowUserInfo
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The relation lists (following, followers, friends, block list) and the follow and block
 * operations, through service spfRelationshipchain.
 */
object RelationRepository {
    private const val TAG = "RelationRepository"
    private const val SERVER = "spfRelationshipchain"

    /**
     * Sent unchanged as the request's op; operate passes the same value back on success.
     */
    const val OP_FOLLOW = 1
    const val OP_UNFOLLOW = 2
    const val OP_BLOCK = 3
    const val OP_UNBLOCK = 4

    /**
     * One page of [uid]'s relations: [type] 1 with [status] 1 following, 2 followers, 3 friends;
     * [type] 2 the block list.
     */
    fun loadRelations(
        uid: Long,
        type: Int,
        status: Int,
        page: Int,
        pageSize: Int,
        callback: IDataCallback<List<FollowUserInfo>>?
    ) {
        val req = SpfRelationshipchain.QueryRelationListReq()
        req.uid = uid
        req.type = type
        req.status = status
        req.page = page
        req.pageSize = pageSize
        // Each returned relation user becomes a FollowUserInfo built from a minimal user info and
        // that user's status.
        send("queryRelationList", req, { SpfRelationshipchain.QueryRelationListResp() }, { it.code }, { it.message },
            onSuccess = { resp ->
                callback?.onDataLoaded(resp.users.map { FollowUserInfo(toUserInfo(it), it.status) })
            },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    /** Follows, unfollows, blocks or unblocks [targetUid] ([op] one of OP_*). */
    fun operate(targetUid: Long, op: Int, callback: IDataCallback<Int>?) {
        val req = SpfRelationshipchain.OperateRelationReq()
        req.targetUid = targetUid
        req.op = op
        // On success the callback gets back the op it sent, so a single callback can tell follow,
        // unfollow, block and unblock apart.
        send("operateRelation", req, { SpfRelationshipchain.OperateRelationResp() }, { it.code }, { it.message },
            onSuccess = { callback?.onDataLoaded(op) },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    /** The current user's relation to [targetUid]: (following, blocked). */
    fun queryStatus(targetUid: Long, callback: IDataCallback<Pair<Boolean, Boolean>>?) {
        val req = SpfRelationshipchain.QueryRelationStatusReq()
        req.targetUid = targetUid
        // The callback receives a Pair of the following flag first and the blocked flag second.
        send("queryRelationStatus", req, { SpfRelationshipchain.QueryRelationStatusResp() }, { it.code }, { it.message },
            onSuccess = { callback?.onDataLoaded(Pair(it.following, it.blocked)) },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    /**
     * Copies only uid, nickname, avatar URL, gender and birthday. Every other field of the user
     * info keeps its default.
     */
    private fun toUserInfo(user: SpfRelationshipchain.RelationUser) = GirgirUser.UserInfo().also {
        it.uid = user.uid
        it.nickName = user.nickName
        it.avatarUrl = user.avatarUrl
        it.gender = user.gender
        it.birthday = user.birthday
    }

    /**
     * Shared sender: factory gives the response type to decode, codeOf reads the business code,
     * and messageOf reads the message. A null message becomes "", so onFail always receives a
     * non-null string.
     */
    private fun <R : MessageNano> send(
        function: String,
        req: MessageNano,
        factory: () -> R,
        codeOf: (R) -> Int,
        messageOf: (R) -> String?,
        onSuccess: (R) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val request = RpcRequest<MessageNano>()
        request.setServerName(SERVER)
        request.setFunctionName(function)
        request.setReqParam(req)
        GirGirRpcService.sendRequest(request, object : GirGirRpcService.CallBack<R> {
            // Supplies a new, empty response object of type R for this call.
            override fun get(): R = factory()

            override fun onMessageSuccess(response: ServiceResponse<R>) {
                val rsp = response.rsp
                val code = codeOf(rsp)
                // Code 0 is success. For example, code 1002 with message null reaches onFail(1002,
                // "").
                if (code == 0) onSuccess(rsp) else onFail(code, messageOf(rsp) ?: "")
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                // Transport failures are logged with the function name, then forwarded with the
                // failure's own code and message.
                LogUtil.info(TAG, "$function failed ${errorCode.code} ${errorCode.message}")
                onFail(errorCode.code, errorCode.message)
            }
        })
    }
}
