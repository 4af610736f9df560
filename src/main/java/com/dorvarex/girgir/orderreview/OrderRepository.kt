package com.dorvarex.girgir.orderreview

import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.google.protobuf.nano.MessageNano
import log.LogUtil
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult

/** The order review's requests to the risk-control service (girgirRcs): reports and ban states. */
object OrderRepository {
    private const val TAG = "OrderRepository"
    private const val SERVER = "girgirRcs"

    fun getTag(): String = TAG

    private fun <T : MessageNano> send(function: String, req: MessageNano, callBack: GirGirRpcService.CallBack<T>) {
        GirGirRpcService.send(RpcRequest<T>().apply {
            funcName = function
            setServerName(SERVER)
            this.req = req
        }, callBack)
    }

    /** Answers [make]'s message to [callback] when its code is 0, else the code and message. */
    private fun <T : MessageNano> answer(function: String, make: () -> T, code: (T) -> Int, message: (T) -> String,
                                        callback: IDataCallback<T>?) = object : GirGirRpcService.CallBack<T> {
        override fun get(): T = make()

        override fun onMessageSuccess(response: ServiceResponse<T>) {
            LogUtil.info(TAG, "$function success, response = ${response.message}")
            if (code(response.message) == 0) {
                callback?.onDataLoaded(response.message)
            } else {
                callback?.onDataNotAvailable(code(response.message), message(response.message))
            }
        }

        override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
            LogUtil.errorMessage(TAG, "$function fail, error = $errorCode, ex:$e")
            callback?.onDataNotAvailable(errorCode.忹(), e?.message.toString())
        }
    }

    fun reportUser(req: GirgirRcs.UserReportReq, callback: IDataCallback<GirgirRcs.UserReportResp>?) =
        send("userReport", req, answer("userReport", { GirgirRcs.UserReportResp() }, { it.code }, { it.message }, callback))

    fun queryBannedStatus(type: Int, callback: IDataCallback<GirgirRcs.QueryBannedStatusResp>?) =
        send("queryBannedStatus", GirgirRcs.QueryBannedStatusReq().apply { this.type = type },
            answer("queryBannedStatus", { GirgirRcs.QueryBannedStatusResp() }, { it.code }, { it.message }, callback))

    fun queryAllRoomBannedStatus(callback: IDataCallback<GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp>?) =
        send("queryUserBannedStatusJoinAllRoomType", GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeReq(),
            QueryAllRoomBannedStatusCallback().also { it.callback = callback })
}
