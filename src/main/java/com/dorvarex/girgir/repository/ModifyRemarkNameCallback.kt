/*
 * Reports the outcome of a remark-name change to a required (code, message) lambda. Each path
 * calls it once: a failure passes the transport error code and message, a success passes the
 * server's code and message, so the caller must check for 0 itself.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class ModifyRemarkNameCallback(private val callback: (code: Int, message: String) -> Unit)  :  GirGirRpcService.CallBack<GirgirUser.ModifyUserRemarkNameResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(
            UserRepository.tag,
            "modifyUserRemarkName onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e"
        )
        // The transport error arrives in the same shape as a server reply.
        callback(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.ModifyUserRemarkNameResp>) {
        LogFacade.info(
            UserRepository.tag, "modifyUserRemarkName " + response.data
        )
        callback.invoke(response.data.code, response.data.message)
    }

    override fun get(): GirgirUser.ModifyUserRemarkNameResp {
        return GirgirUser.ModifyUserRemarkNameResp()
    }
}
