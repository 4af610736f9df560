/*
 * Requests one page of pay-chat recommended users from the girgirUser server through
 * GirGirRpcService and reports the answer through IDataCallback. Only a response with code 0
 * reaches onDataLoaded; every other outcome reaches onDataNotAvailable.
 */
package com.dorvarex.girgir.home.data.source

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RequestCallback
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirUser
import log.LogUtil

/** The recommend list's requests to girgirUser. */
object HomeDataSource {

    private const val TAG = "HomeDataSource"

    /** One page (from 1) of the users recommended to chat with. */
    fun getRecommendPayChatUsers(page: Int, callback: IDataCallback<GirgirUser.GetRecommendPayChatUsersResp>) {
        val request = RpcRequest().apply {
            functionName = "getRecommendPayChatUsers"
            serverName = "girgirUser"
            reqParam = GirgirUser.GetRecommendPayChatUsersReq().also { it.page = page }
        }
        LogUtil.info(TAG, "getRecommendPayChatUsers page $page")
        GirGirRpcService.request(request, object : RequestCallback<GirgirUser.GetRecommendPayChatUsersResp> {
            override fun onSuccessResponse(response: GirgirUser.GetRecommendPayChatUsersResp) {
                // A response that arrives with a nonzero code is passed on as unavailable, with
                // the server's code and message, just like a transport error.
                if (response.code == 0) {
                    callback.onDataLoaded(response)
                } else {
                    callback.onDataNotAvailable(response.code, response.message)
                }
            }

            // RPC failures reach the caller with their own code and reason, so the caller cannot
            // tell them apart from a server error code by the callback used.
            override fun onErrorResponse(code: Int, reason: String) {
                callback.onDataNotAvailable(code, reason)
            }
        })
    }
}
