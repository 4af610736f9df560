package com.dorvarex.girgir.components.redenvelope

import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouMission
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** The new user's gift of the room (the red envelope), taken through findYouMission. */
object RedEnvelopeManager {
    /** Asks to take the gift; [callback] gets the server's code (0: taken), or the failure's code. */
    fun receiveNewUserGift(callback: (Int) -> Unit) {
        val req = ProtocolRequest().apply {
            serverName = "findYouMission"
            functionName = "receiveNewUserGift"
            reqParam = FindYouMission.ReceiveNewUserGiftReq()
        }
        ProtocolService.send(req, object : ProtocolService.CallBack<FindYouMission.ReceiveNewUserGiftResp> {
            override fun get() = FindYouMission.ReceiveNewUserGiftResp()

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i("RedEnvelopeManager", "receiveNewUserGift failed $errorCode")
                callback(errorCode.code)
            }

            override fun onMessageSuccess(response: MessageResponse<FindYouMission.ReceiveNewUserGiftResp>) {
                callback(response.message.code)
            }
        })
    }
}

/** The dialog's name for the same gift service. */
typealias RedEnvelopeModel = RedEnvelopeManager
