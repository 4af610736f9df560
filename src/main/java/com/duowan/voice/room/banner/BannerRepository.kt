/*
 * Asks the lpfActivity server, through the shared RPC service, whether an activity window should
 * be presented for a room, and reports the answer through a callback. The request carries the
 * anchor flag and the sid. The callback gets true with the response whenever a response message
 * arrives, and false with null when the message is missing or the call fails.
 */
package com.duowan.voice.room.banner

import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.IfActivityWindowPresentReq
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.IfActivityWindowPresentResp
import app.log.LogFacade
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult

class BannerRepository {
    val tag = "BannerRepository"

    fun checkActivityWindowPresent(anchorFlag: Boolean, sid: Long, callback: (Boolean, IfActivityWindowPresentResp?) -> Unit) {
        val req = IfActivityWindowPresentReq().apply {
            this.anchorFlag = anchorFlag
            this.sid = sid
        }
        LogFacade.info(tag, "ifActivityWindowPresent start")
        val request = RpcRequest().apply {
            functionName = "ifActivityWindowPresent"
            serverName = "lpfActivity"
            reqParam = req
        }
        LogFacade.info(tag, "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}")
        GirGirRpcService.sendRequest(request, object : GirGirRpcService.CallBack<IfActivityWindowPresentResp> {
            override fun onMessageSuccess(resp: ServiceResponse<IfActivityWindowPresentResp>) {
                // Success here depends only on whether a message exists, not on its code. For
                // example, a message with code 3 is logged as onError but still reaches the
                // callback as (true, result).
                val result = resp.message
                LogFacade.info(tag, "ifActivityWindowPresent ${if(result?.code == 0) "Success " else "onError"}code : ${resp.message?.code} -  ${resp.message}]")
                result?.let {
                    callback(true, result)
                }
                // This branch and the let above are mutually exclusive, so the callback runs
                // exactly once per successful delivery.
                if (result == null) {
                    callback(false, null)
                }
            }

            override fun onMessageFail(error: ServiceFailResult, exception: Exception?) {
                LogFacade.info(tag, "ifActivityWindowPresent [errorCode : ${error.code} - ${error.description}]$exception")
                callback(false, null)
            }

            // Supplies the RPC service with a new, empty response instance of the expected type on
            // each call.
            override fun get(): IfActivityWindowPresentResp {
                return IfActivityWindowPresentResp()
            }

        })
    }
}
