/*
 * Records in UserRepository, through setInitialized, whether the user has set a password: the
 * server's isSetPassword flag on success, false on a failed request.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class IsSetPasswordCallback : GirGirRpcService.CallBack<GirgirUser.IsSetPasswordResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(
            UserRepository.tag,
            "isSetPasswordReq onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e"
        )
        // The flag is forced to false instead of keeping its last value, so a failed check reads
        // the same as no password set.
        UserRepository.setInitialized(false)
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.IsSetPasswordResp>) {
        LogFacade.info(UserRepository.tag, "isSetPasswordReq " + response.data.isSetPassword)
        // The flag is stored without checking the response code.
        UserRepository.setInitialized(response.data.isSetPassword)
    }

    override fun get(): GirgirUser.IsSetPasswordResp {
        return GirgirUser.IsSetPasswordResp()
    }
}
