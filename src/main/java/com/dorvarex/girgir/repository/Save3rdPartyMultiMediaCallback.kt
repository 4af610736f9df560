/*
 * Handles the reply to saving third-party media and holds the media object that was sent so it can
 * be applied locally once the server accepts it. On code 0 it tells the IDataCallback, writes the
 * media into the cached current user's instagram field and asks UserRepository to refresh the
 * current user's info. On a transport failure or non-zero code it reports onDataNotAvailable and
 * changes nothing locally.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import auth.IdGenerator

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class Save3rdPartyMultiMediaCallback(
    private val callback: IDataCallback<Int>?,
    private val media: GirgirUser.ThirdPartyMultiMedia
) : GirGirRpcService.CallBack<GirgirUser.Save3rdPartyMultiMediaResp> {
    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.info(
            UserRepository.tag,
            "save3rdPartyMultiMedia onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e"
        )
        // A second line under its own tag marks the failure apart from the general log line.
        LogFacade.info("instagram token", "instagram token   更新ins 数据失败")
        callback?.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.Save3rdPartyMultiMediaResp>) {
        LogFacade.info(
            UserRepository.tag,
            "save3rdPartyMultiMedia ${if (response.data.code == 0) "Success " else "onError"}，" +
                    "code : ${response.data.code} -  ${response.data.thirdPartyMultiMedia}]"
        )
        if (response.data.code == 0) {
            LogFacade.info("instagram token", "instagram token   更新ins 数据成功")
            // The caller hears of success before the cached user info is changed, so code it runs
            // here still sees the old instagram value.
            callback?.onDataLoaded(response.data.code)
            //更新信息
            val userInfo =
                UserRepository.getCurrentUserInfoLiveData().value
            // Without cached user info the media is not applied and no refresh is requested.
            userInfo?.let {
                it.instagram = this.media
                // The cached object is changed in place before the refresh is requested.
                UserRepository.refreshUserInfo(IdGenerator.currentUid(), null)
            }
        } else {
            LogFacade.info("instagram token", "instagram token   更新ins 数据失败")
            // The message goes through a string template, so a String is always passed.
            callback?.onDataNotAvailable(response.data.code, "${response.data.message}")
        }
    }

    override fun get(): GirgirUser.Save3rdPartyMultiMediaResp {
        return GirgirUser.Save3rdPartyMultiMediaResp()
    }

}
