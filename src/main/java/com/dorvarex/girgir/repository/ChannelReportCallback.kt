/*
 * Receives the result of a channel report request and only logs it. Neither failure nor success
 * changes any state or calls anyone back, and get() returns a new, empty ChannelReportResp.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

/**
 * 渠道包数据上报
 *
 */
class ChannelReportCallback : GirGirRpcService.CallBack<GirgirUser.ChannelReportResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(UserRepository.tag,
            "sendChannelReportInfo() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e")
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.ChannelReportResp>) {
        // A server code of 0 is logged as Success and any other code, e.g. 5, as onError, yet both
        // arrive through this success method because the transport itself succeeded.
        LogFacade.info(UserRepository.tag, "sendChannelReportInfo() ${if (response.data.code == 0) "Success " else "onError"}" +
                "code : ${response.data.code} -  ${response.data.message}]")
    }

    override fun get(): GirgirUser.ChannelReportResp {
        return GirgirUser.ChannelReportResp()
    }
}
