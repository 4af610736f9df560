/*
 * Decides whether accepting a link invite must first exchange currency, once the boolean result
 * arrives through onDataLoaded. It reads InviteExtendData from the "bzServerExtend" entry of the
 * unicast's extend JSON. If that data asks for an exchange, it either opens the charge dialog or
 * sends an exchange request, and accepts only after that request succeeds. Otherwise it hands the
 * invite straight to LinkImpl.acceptInviteFromBridge with the same autoAccept flag.
 */
package com.dorvarex.girgir.video.living.link

import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.dorvarex.girgir.framework.crash.TryCatchUtils
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.video.living.link.LinkRecieveInviteDialog.InviteExtendData
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams
import org.json.JSONObject
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback
import tv.athena.revenue.api.IRevenueService

class ExchangeCheckCallback(
    private val linkImpl: LinkImpl,
    private val unicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast?,
    private val activity: FragmentActivity,
    private val autoAccept: Boolean
) : IDataCallback<Boolean> {

    override fun onDataLoaded(result: Boolean) {
        checkExchangeAndJoin(result)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
    }

    fun checkExchangeAndJoin(needExchange: Boolean) {
        var extendData: InviteExtendData? = null
        // Any exception while parsing, such as a missing "bzServerExtend" key, is logged and
        // leaves extendData null. The code then takes the else branch and accepts the invite
        // without an exchange.
        TryCatchUtils.tryCatch({
            extendData = Gson().fromJson(
                JSONObject(unicast?.extend)
                    .getString("bzServerExtend"),
                InviteExtendData::class.java
            )
        }, {
            Logger.e(linkImpl.logTag, "recieveLinkInviteUnicastData.extend to gson error")
        })

        // The !! operators are needed because extendData is a local var assigned inside a lambda,
        // so Kotlin cannot smart-cast it to non-null.
        if (extendData != null && extendData!!.needExchangeCurrency) {
            // Not enough diamonds in the wallet for the exchange: offer a recharge instead
            if (extendData!!.userWalletDiamondCount < extendData!!.exchangeDiamondCount) {
                Axis.getService(IPayUIService::class.java)?.showChargeDialog(activity)
                // Returning here means the invite is not accepted, even when no IPayUIService is
                // found and no dialog appears.
                return
            }
            val exchangeCurrencyReqParams =
                    ExchangeCurrencyReqParams(1901, 1903, extendData!!.exchangeDiamondCount).apply {
                this.uid = AuthManager.getUId()
                this.usedChannel = 2012
                this.ipAddress = ""
                this.configId = 0
            }
            // If any service in this chain is null, no request is sent and the invite is never
            // accepted.
            Axis.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService?.exchangeCurrency(
                exchangeCurrencyReqParams,
                object : IResult<ExchangeResult> {
                    override fun onSuccess(result: ExchangeResult?, bean: PayCallBackBean?) {
                        onExchangeSuccess(result, bean)
                    }

                    // A failed exchange only shows a toast and logs the code and reason; the
                    // invite stays unaccepted.
                    override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                        ToastUtil2.toast("exchangeCurrency error$code")
                        Logger.e(linkImpl.logTag, "exchangeCurrency error$code$failReason")
                    }
                })
        } else {
            linkImpl.acceptInviteFromBridge(unicast, autoAccept)
        }
    }

    /**
     * Accepts with the same unicast and autoAccept flag as the path that needs no exchange.
     */
    fun onExchangeSuccess(result: ExchangeResult?, bean: PayCallBackBean?) {
        linkImpl.acceptInviteFromBridge(unicast,autoAccept )
    }
}
