/*
 * Saves gift toast info into UserRepository when the server reply is usable. Nothing is passed
 * back to a caller, and failures are only logged.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.FindYouUserPromote
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class QueryGiftToastCallback : GirGirRpcService.CallBack<FindYouUserPromote.QueryGiftToastResp> {
    override fun get(): FindYouUserPromote.QueryGiftToastResp {
        return FindYouUserPromote.QueryGiftToastResp()
    }

    override fun onMessageSuccess(response: ServiceResponse<FindYouUserPromote.QueryGiftToastResp>) {
        val message = response.data
        LogFacade.info(UserRepository.tag,
            "queryGiftToastData() onMessageSuccess message: $message")
        // The toast info is saved only when code is 0, toastInfo is present and giftNum is above
        // 0. For example, a reply with giftNum 0 leaves the stored toast unchanged.
        if (message.code == 0) {
            message.toastInfo?.let {
                if(it.giftNum > 0) {
                    UserRepository.setToastInfo(it)
                }
            }
        }
    }

    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.errorWithCause(UserRepository.tag,
            "queryGiftToastData() onMessageFail: ", e)
    }
}
