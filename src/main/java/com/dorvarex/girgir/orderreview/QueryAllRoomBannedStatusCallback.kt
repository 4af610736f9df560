/*
 * Turns the RPC outcome of the all-room-type banned-status query into IDataCallback calls.
 * Transport failures and responses with a non-zero code both go to onDataNotAvailable. Code 0
 * hands the whole response to onDataLoaded. Each outcome is logged under OrderRepository's tag.
 * The callback field has to be set before the response arrives; if it is still null, the result is
 * only logged.
 */
package com.dorvarex.girgir.orderreview

import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService

import log.LogUtil

import rpc.ServiceResponse

import tv.athena.service.api.ServiceFailResult

/**
 * 查询所有房间类型封禁状态的回调
 */
class QueryAllRoomBannedStatusCallback : GirGirRpcService.CallBack<GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp> {

    var callback: IDataCallback<GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp>? = null

    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogUtil.errorMessage(OrderRepository.getTag(), "queryAllRoomBannedStatus fail, error = $errorCode, ex:$e")
        // The message is converted with toString, so a null exception or a null message sends the
        // text "null" rather than an empty string.
        callback?.onDataNotAvailable(errorCode.code, e?.message.toString())
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp>) {
        LogUtil.info(OrderRepository.getTag(), "queryAllRoomBannedStatus success, response = ${response.message}")
        // A successful transport can still carry a business error, so the response's own code
        // decides between loaded and not available.
        if (response.message.code == 0) {
            callback?.onDataLoaded(response.message)
        } else {
            callback?.onDataNotAvailable(response.message.code, response.message.message)
        }
    }

    override fun get(): GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp {
        return GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp()
    }

}
