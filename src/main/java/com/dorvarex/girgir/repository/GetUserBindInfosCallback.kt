/*
 * Stores the current user's bind infos when the server returns code 0. The response array becomes
 * a list that is written to the UserRepository map under the current uid and then to its LiveData.
 * Failures and non-zero codes are only logged and leave earlier values in place.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import auth.IdGenerator

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

/**
 * 获取用户的绑定信息
 *
 */
class GetUserBindInfosCallback : GirGirRpcService.CallBack<GirgirUser.GetUserBindInfosResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(UserRepository.tag, "getUserBindInfos onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e")
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.GetUserBindInfosResp>) {
        LogFacade.info(UserRepository.tag, "getUserBindInfos ${if (response.data.code == 0) "Success " else "onError"}" +
                "code : ${response.data.code} -  ${response.data}]")
        if (response.data.code == 0) {
            val bindInfos = response.data.userBindInfos
            // asList wraps the array as a List, so one value goes into both the map and the
            // LiveData.
            val infos = bindInfos.asList()

            UserRepository.getUserBindInfoMap()[IdGenerator.currentUid()] = infos
            // The map is written first, so observers of the LiveData already find the same list in
            // the map.
            UserRepository.getUserBindInfosLiveData().value = infos
        }
    }

    override fun get(): GirgirUser.GetUserBindInfosResp {
        return GirgirUser.GetUserBindInfosResp()
    }

}
