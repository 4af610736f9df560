/*
 * Sends the order review's RPC calls to the girgirRcs server: send fills an RpcRequest with the
 * function name, the server name and the request message, then hands it to GirGirRpcService with
 * the caller's callback object.
 */
package com.dorvarex.girgir.orderreview

import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.google.protobuf.nano.MessageNano

/** The order review's requests to the risk-control service (girgirRcs): the ban states of all room types. */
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

    /**
     * Sends an empty request; the reply goes to a QueryAllRoomBannedStatusCallback that carries
     * the given callback, which may be null.
     */
    fun queryAllRoomBannedStatus(callback: IDataCallback<GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeResp>?) =
        send("queryUserBannedStatusJoinAllRoomType", GirgirRcs.QueryUserBannedStatusJoinAllRoomTypeReq(),
            QueryAllRoomBannedStatusCallback().also { it.callback = callback })
}
