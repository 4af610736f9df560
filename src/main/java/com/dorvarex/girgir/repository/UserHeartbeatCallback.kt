/*
 * Uses each heartbeat reply to record in UserRepository, via setLastUid, the gap between the
 * server time and the local clock. Failures are only logged and leave the stored gap as it was.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class UserHeartbeatCallback : GirGirRpcService.CallBack<GirgirUser.UserHeartbeatResp> {

    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(UserRepository.tag,
            "sendUserHeartbeatReq() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e")
    }

    /**
     * The gap is nowTime minus System.currentTimeMillis(); e.g. nowTime 1,000,500 against a local
     * 1,000,000 stores 500. It is stored whatever the response code, then read back through
     * getLastUid for the log line.
     */
    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.UserHeartbeatResp>) {
        //服务器时间与本地时间的差值
        UserRepository.setLastUid(response.data.nowTime - System.currentTimeMillis())
        LogFacade.info(UserRepository.tag,
            "sendUserHeartbeatReq() ${if (response.data.code == 0) "Success " else "onError"}" +
                    "code : ${response.data.code} -  ${response.data.message}] remoteTimeGap${UserRepository.getLastUid()}")
    }

    override fun get(): GirgirUser.UserHeartbeatResp {
        return GirgirUser.UserHeartbeatResp()
    }
}
