/*
 * Wraps two calls to the girgirRevenue protocol service: one fetches the recharge guide and passes
 * it to an IDataCallback, and the other reports a cancelled pay dialog and only logs the result.
 * Both build a ProtocolRequest from a method name, the service name and a request message. Each
 * then hands it to ProtocolService.request with a callback whose get() supplies an empty response
 * of the expected type. Outcomes come back through onMessageFail or onMessageSuccess.
 */
package com.dorvarex.girgir.revenue.pay.vip

import com.girgir.proto.nano.GirgirRevenue
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.Logger
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceResult

object RevenueRepository {

    private const val TAG = "RevenueRepository"

    /**
     * A transport failure and a non-zero business code both end in onDataNotAvailable, and only
     * code 0 reaches onDataLoaded, so the caller handles one failure path for both kinds.
     */
    fun getRechargeGuide(callback: IDataCallback<GirgirRevenue.GetRechargeGuideResp>) {
        val req = GirgirRevenue.GetRechargeGuideReq()
        val u = ProtocolRequest()
        u.setMethod("getRechargeGuide")
        u.setServiceName("girgirRevenue")//服务名称和请求方法
        u.setRequest(req)
        ProtocolService.request(u, object : ProtocolService.CallBack<GirgirRevenue.GetRechargeGuideResp> {
            // Returns a new empty response each call, typed to match what the success result
            // carries.
            override fun get(): GirgirRevenue.GetRechargeGuideResp {
                return GirgirRevenue.GetRechargeGuideResp()
            }
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                Logger.e("RevenueRepository", "getRechargeGuide fail", ex)
                // Passes the service failure's own code and message straight through to the
                // caller.
                callback.onDataNotAvailable(errorCode.code, errorCode.message)
            }
            override fun onMessageSuccess(response: ServiceResult<GirgirRevenue.GetRechargeGuideResp>) {
                Logger.i(TAG, "delUserWeChat() onMessageSuccess message: ${response.data}")
                // A message can arrive successfully yet still carry a failing code: code 0 gives
                // onDataLoaded, while code 3 gives onDataNotAvailable(3, "biz error").
                if (response.data.code == 0) {
                    Logger.i(TAG, "getRechargeGuide success,result:${response.data}")
                    callback.onDataLoaded(response.data)
                } else {
                    Logger.i(TAG, "getRechargeGuide fail,code:${response.data.code},message:${response.data.message}")
                    // The server's message is only logged, and the caller receives fixed text
                    // instead.
                    callback.onDataNotAvailable(response.data.code, "biz error")
                }
            }
        })
    }

    /**
     * Tells the server that a pay dialog of this type was closed without paying, so its recharge
     * guide can follow up. Only logged on failure.
     */
    fun reportPayDialogCancel(type: Int) {
        // No callback is taken, so callers cannot learn whether the report reached the server.
        val u = ProtocolRequest()
        u.setMethod("reportPayDialogCancel")
        u.setServiceName("girgirRevenue")
        // Inside apply the bare type resolves to the function parameter, and this.type is the
        // request's field.
        u.setRequest(GirgirRevenue.ReportPayDialogCancelReq().apply { this.type = type })
        ProtocolService.request(u, object : ProtocolService.CallBack<GirgirRevenue.ReportPayDialogCancelResp> {
            override fun get(): GirgirRevenue.ReportPayDialogCancelResp = GirgirRevenue.ReportPayDialogCancelResp()
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                Logger.e(TAG, "reportPayDialogCancel fail", ex)
            }
            override fun onMessageSuccess(response: ServiceResult<GirgirRevenue.ReportPayDialogCancelResp>) {
                // Logs the code whether or not it is zero and takes no other action.
                Logger.i(TAG, "reportPayDialogCancel $type code:${response.data.code}")
            }
        })
    }

}
