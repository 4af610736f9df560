/*
 * Hands the result of a business-card fetch to an optional lambda: the response data on success,
 * null on failure. If the lambda is null, the result is only logged.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class FetchProfileCardCallback(
    private val callback: ((GirgirUser.GetTargetBusinessCardResp?) -> Unit)?
) : GirGirRpcService.CallBack<GirgirUser.GetTargetBusinessCardResp> {

    override fun get(): GirgirUser.GetTargetBusinessCardResp {
        return GirgirUser.GetTargetBusinessCardResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.errorWithCause(UserRepository.tag, "fetchProfileCardInfo() onMessageFail: ", e)
        // Null is the only failure signal the caller gets; the error code and exception go only to
        // the log.
        callback?.invoke(null)
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.GetTargetBusinessCardResp>) {
        val message = response.data
        LogFacade.info(UserRepository.tag, "fetchProfileCardInfo() onMessageSuccess message: $message")
        // The data is passed on whatever its code field holds, so the lambda must check it for
        // server errors.
        callback?.invoke(response.data)
    }
}
