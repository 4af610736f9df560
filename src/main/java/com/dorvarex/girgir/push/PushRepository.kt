/*
 * Asks the girgirNotice service, through its firstOpenAfterInstall function, for the
 * first-open-after-install result and passes the outcome to the caller's IDataCallback. The
 * request object is sent empty, with no fields set.
 */
package com.dorvarex.girgir.push

import log.LogUtil
import com.girgir.proto.nano.GirgirNotice.FirstOpenAfterInstallReq
import com.girgir.proto.nano.GirgirNotice.FirstOpenAfterInstallResp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult

object PushRepository {

    val TAG = "PushRepository"

    /**
     * 请求push服务
     */
    fun requestFirstOpenAfterInstall(callback: IDataCallback<FirstOpenAfterInstallResp>) {
        LogUtil.debug(TAG, "reqPushService")
        val req = FirstOpenAfterInstallReq()

        GirGirRpcService.sendRequest(RpcRequest<FirstOpenAfterInstallResp>().apply {
            serviceName = "girgirNotice"
            funcName = "firstOpenAfterInstall"
            request = req
        }, object : GirGirRpcService.CallBack<FirstOpenAfterInstallResp> {

            // Returns a new empty response object each time it is called.
            override fun get(): FirstOpenAfterInstallResp = FirstOpenAfterInstallResp()

            override fun onMessageSuccess(response: ServiceResponse<FirstOpenAfterInstallResp>) {
                val result: FirstOpenAfterInstallResp = response.data
                // The caller is handed response.data as is, before the code and message are
                // logged.
                callback.onDataLoaded(result)
                LogUtil.debug(
                    TAG,
                    "reqPushService success,code = " + result.code + ", message = " + result.message
                )
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                // Any failure reaches the caller as code -1 with the fail result's string form.
                // The exception itself is only logged.
                callback.onDataNotAvailable(-1, errorCode.toString())
                LogUtil.errorMessage(
                    TAG,
                    "reqPushService fail,error code = $errorCode,exception = $e"
                )
            }
        })
    }
}
