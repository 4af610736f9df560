/*
 * Sends protocol requests through RequestManager with a wrapper that passes get, failure and
 * success straight to the caller's callback. An IllegalArgumentException thrown while sending
 * becomes a failure callback plus a toast. request and sendRequest both call send with retry left
 * false.
 */
package com.dorvarex.girgir.service.request

import com.google.protobuf.nano.MessageNano
import tv.athena.klog.api.Logger
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.toast.ToastUtil

/**
 * 使用 ProtocolRequest 请求数据
 */
object ProtocolService{

    interface CallBack<T : MessageNano> : IMessageCallback<T>

    /**
     * 数据请求

     * @param req 请求实体
     * @param callBack 回调接口
     */
    fun <T : MessageNano> send(req: ProtocolRequest, callBack: IMessageCallback<T>, retry: Boolean = false) {
        /**
         * An invalid parameter set is only logged, and the request is still sent.
         */
        if (!req.isParamValid()) {
            Logger.log("ProtocolService", "paramerror $req")
        }
        try {
            // RequestManager receives this wrapper, which passes each call on to callBack
            // unchanged.
            RequestManager.sendRequest(req, object : IMessageCallback<T>{
                override fun get(): T {
                    return callBack.get()
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    callBack.onMessageFail(errorCode, ex)
                }

                override fun onMessageSuccess(response: MessageResponse<T>) {
                    callBack.onMessageSuccess(response)
                }
            })
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException is reported to callBack as a failure with a fixed result
            // and the exception, and the same special-character message is shown as a toast; other
            // exceptions still propagate.
            callBack.onMessageFail(ServiceFailResult(777, 777, 777,
                    "提交失败！不支持使用特殊字符，请修改后重试~", 777), e)
            ToastUtil.showToast("提交失败！不支持使用特殊字符，请修改后重试~")
        }

    }


    fun <T : MessageNano> request(req: ProtocolRequest, callBack: IMessageCallback<T>) = send(req, callBack)

    fun <T : MessageNano> sendRequest(req: ProtocolRequest, callBack: IMessageCallback<T>) = send(req, callBack)

    abstract class RetryCallbackBase<T : MessageNano> : IMessageCusRetryCallback<T>

}
