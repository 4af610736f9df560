/*
 * Maps a base-info request result onto an IDataCallback. Transport failures and non-zero server
 * codes both end in onDataNotAvailable, and only code 0 delivers the response through
 * onDataLoaded. With a null callback only the log lines remain.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class GetBaseInfosCallback(private val callback: IDataCallback<GirgirUser.GetBaseInfosResp>?) :
    GirGirRpcService.CallBack<GirgirUser.GetBaseInfosResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(
            UserRepository.tag,
            "getBaseInfosReq onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e"
        )

        // The ServiceFailResult code and message are reported in the same form as a server-side
        // error, so the caller handles both in one place.
        callback?.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.GetBaseInfosResp>) {
        LogFacade.info(
            UserRepository.tag,
            "getBaseInfosReq ${if (response.data.code == 0) "Success " else "onError"}" +
                    "code : ${response.data.code} -  ${response.data.message}]"
        )

        // A successful transport can still carry a server error; e.g. code 3 goes to
        // onDataNotAvailable with the server's message instead of onDataLoaded.
        if (response.data.code == 0) {
            callback?.onDataLoaded(response.data)
        } else {
            callback?.onDataNotAvailable(response.data.code, response.data.message)
        }
    }

    override fun get(): GirgirUser.GetBaseInfosResp {
        return GirgirUser.GetBaseInfosResp()
    }

}
