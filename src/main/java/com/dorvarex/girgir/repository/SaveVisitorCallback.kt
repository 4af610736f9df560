/*
 * Receives the result of a save-visitor request and only logs it. Success and failure alike change
 * no state and call nothing back, and get() returns a new, empty SaveVisitorResp.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

 class SaveVisitorCallback : GirGirRpcService.CallBack<GirgirUser.SaveVisitorResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(
            UserRepository.tag,
            "saveVisitorReq onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e"
        )
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.SaveVisitorResp>) {
        // Code 0 logs Success and any other code logs onError; e.g. code 1 still arrives here
        // because the transport succeeded.
        LogFacade.info(
            UserRepository.tag,
            "saveVisitorReq ${if (response.data.code == 0) "Success " else "onError"}" +
                    "code : ${response.data.code} -  ${response.data.message}]"
        )
    }

    override fun get(): GirgirUser.SaveVisitorResp {
        return GirgirUser.SaveVisitorResp()
    }
}
