/*
 * Each public call fills a nano request with the sid and its own fields and passes it to send,
 * which serializes it into an RPC call on the given scope and function, with headers built from
 * the sid, two retries and a 30-second timeout. Outcomes reach the optional callback through the
 * success and failure wrappers, which also get the start time. setLocked passes no callback, so
 * its caller learns nothing of the outcome.
 */
package com.duowan.voice.zeus.repo

import com.google.protobuf.nano.MessageNano
import com.irpcservice.RPCParam
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk
import tv.athena.livesdk.repo.LiveSdkRepo
import tv.athena.livesdk.repo.RpcFailureCallback
import tv.athena.livesdk.repo.RpcSuccessCallback

/**
 * The owner's room settings sent to the live platform: the room's title, its lock and its password.
 */
object ZeusRepo {
    private const val TAG = "ZeusRepo"

    fun editTitle(sid: Long, title: String, callback: ILiveCallback<Lpfm2ClientLivepublish.EditTitleResp>?) {
        val request = Lpfm2ClientLivepublish.EditTitleReq().apply {
            this.sid = sid
            this.title = title
        }
        send("lpfm2LivePublish", "editTitle", sid, request, callback)
    }

    fun setRoomPassword(sid: Long, password: String, callback: ILiveCallback<Lpfm2ClientChannel.SetChannelPasswordResp>?) {
        val request = Lpfm2ClientChannel.SetChannelPasswordReq().apply {
            this.sid = sid
            this.password = password
        }
        send("lpfm2Channel", "setChannelPassword", sid, request, callback)
    }

    fun unlock(sid: Long, password: String, callback: ILiveCallback<Lpfm2ClientChannel.UnlockRoomResp>?) {
        val request = Lpfm2ClientChannel.UnlockRoomReq().apply {
            this.sid = sid
            this.password = password
        }
        send("lpfm2Channel", "unlockRoom", sid, request, callback)
    }

    /** The room's lock flag (seats taken only with the owner's consent while locked). */
    fun setLocked(isLocked: Boolean, sid: Long) {
        val request = Lpfm2ClientChannel.SetRoomLockedReq().apply {
            this.sid = sid
            this.locked = isLocked
        }
        // The response type cannot be inferred from a null callback, so it is named here
        // explicitly for send's reified parameter.
        send<Lpfm2ClientChannel.SetRoomLockedResp>("lpfm2Channel", "setRoomLocked", sid, request, null)
    }

    private inline fun <reified T : MessageNano> send(
        scope: String, functionName: String, sid: Long, request: MessageNano, callback: ILiveCallback<T>?
    ) {
        // Taken before the call is built, so both wrappers receive the time the request started.
        val startTime = System.currentTimeMillis()
        val param = RPCParam.Builder(scope).apply {
            setContext(LiveSdkRepo.getContext())
            setFuncName(functionName)
            setHeaders(LiveSdkRepo.buildHeaders(sid.toString()))
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(30_000L)
        }.build()
        LiveSdk.log(TAG, "req $scope $functionName $startTime $sid")
        // With no RPC service the request is not sent and neither wrapper runs, so the callback is
        // never called.
        LiveSdkRepo.getRpcService()?.rpc(param,
            RpcSuccessCallback(TAG, scope, functionName, startTime, callback),
            RpcFailureCallback(TAG, scope, functionName, startTime, callback))
    }
}
