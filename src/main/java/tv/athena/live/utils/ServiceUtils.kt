package tv.athena.live.utils

import android.os.Bundle
import com.google.protobuf.nano.MessageNano
import model.DigitGroupInfo
import tv.athena.live.api.IDataCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.Svc

/**
 * Sends the live platform's requests over the service channel (Svc) and subscribes to its
 * broadcast groups.
 */
object ServiceUtils {
    private const val TAG = "ServiceUtils"

    /** One request: the server and function it goes to and the message it carries. */
    class ServiceReq {
        var mServerName: String = ""
        var mFunctionName: String = ""
        var mReqParam: MessageNano? = null
        var mHeaders: Map<String, String> = HashMap()
    }

    /** A request callback; get() gives the empty response the answer is decoded into. */
    abstract class CallBack<T : MessageNano> : IMessageCallback<T>

    /** A request callback that names its own retry strategy (none unless overridden). */
    abstract class SvcResultCusRetryCallBack<T : MessageNano> : IMessageCusRetryCallback<T> {
        override fun getRetryStrategy(): Bundle = Bundle()
    }

    /** String broadcast groups subscribed to; the channel delivers only numeric groups. */
    private val strGroups = HashSet<String>()

    fun <T : MessageNano> send(req: ServiceReq, callback: IMessageCallback<T>) {
        val param = req.mReqParam ?: return
        ALog.i(TAG, "send ${req.mServerName}/${req.mFunctionName}")
        Svc.send(System.currentTimeMillis().toString(), req.mServerName, req.mFunctionName, param, req.mHeaders, callback)
    }

    /** As send; the request is not repeated when it fails. */
    fun <T : MessageNano> sendNoRetry(req: ServiceReq, callback: IMessageCallback<T>) = send(req, callback)

    fun subscribeBroadcast(type: Long, topSid: Long, callback: IDataCallback<Int>?) {
        Svc.subscribeBroadcast(arrayListOf(DigitGroupInfo(type, topSid)), groupCallback("subscribe", callback))
    }

    fun unsubscribeBroadcast(type: Long, topSid: Long, callback: IDataCallback<Int>?) {
        Svc.unsubscribeBroadcast(arrayListOf(DigitGroupInfo(type, topSid)), groupCallback("unsubscribe", callback))
    }

    fun subscribeStrBroadcast(groups: Set<String>) {
        ALog.i(TAG, "subscribeStrBroadcast $groups")
        strGroups.addAll(groups)
    }

    fun unSubscribeStrBroadcast(groups: Set<String>) {
        ALog.i(TAG, "unSubscribeStrBroadcast $groups")
        strGroups.removeAll(groups)
    }

    private fun groupCallback(what: String, callback: IDataCallback<Int>?) = object : ISubscribeGroupTypeCallback {
        override fun onSuccess(context: String, resultCode: Int) {
            ALog.i(TAG, "$what broadcast ok $resultCode")
            callback?.onDataLoaded(resultCode)
        }

        override fun onFail(result: ServiceFailResult, error: Exception?) {
            ALog.i(TAG, "$what broadcast fail $result")
            callback?.onDataNotAvailable(result.code, result.message)
        }
    }
}
