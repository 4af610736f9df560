/*
 * Checks whether a user's wallet accounts are frozen by querying balances through the revenue SDK
 * and reports the outcome to one shared listener. The listener lives in the singleton's state, so
 * it must be set with setOnDetectionListener before detection runs, or every outcome is silently
 * dropped. detection gets IRevenueService from Axis, then the revenue instance and its app pay
 * service, and calls queryMyBalance. The reply is inspected for two accounts, and isAcountFrozen
 * decides each one.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import com.google.gson.Gson
import com.yy.mobile.framework.revenuesdk.IRevenue
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.revenue.api.IRevenueService

/**
 * 钱包检测类
 * 钻石和金币是否被冻结
 */
object AcountFrozenDetection {

    private const val TAG = "AcountFrozenDetection"
    /**
     * Holds one listener at a time; setting a new one replaces the old, and null turns reporting
     * off. The singleton keeps it referenced until it is cleared.
     */
    private var onDetectionListener: OnDetectionListener? = null

    fun getOnDetectionListener(): OnDetectionListener? {
        return onDetectionListener
    }

    fun setOnDetectionListener(onDetectionListener: OnDetectionListener?) {
        AcountFrozenDetection.onDetectionListener = onDetectionListener
    }

    /**
     * 检测钱包
     */
    fun detection(uid: Long) {
        // Gson is used only to log the result.
        val gson = Gson()
        Logger.debug(TAG, "checkWallet acountType=\$acountType")
        val service = Axis.getService(IRevenueService::class.java)
        // A missing service or pay service ends in onError, and no query is sent.
        if (service == null) {
            onDetectionListener?.onError("无法获取IRevenueService服务")
            return
        }
        val revenue: IRevenue = service.getRevenue(36)
        val appPayService = revenue.appPayService
        if (appPayService == null) {
            onDetectionListener?.onError("无法获取IAppPayService服务")
            return
        }
        // Only the uid comes from the caller; the channel and app id are fixed, and the app id
        // equals the one passed to getRevenue.
        val queryCurrencyReqParams = QueryCurrencyReqParams().apply {
            usedChannel = 2012
            this.uid = uid
            appId = 36
        }
        appPayService.queryMyBalance(queryCurrencyReqParams, object : IResult<MyBalanceResult> {
            override fun onSuccess(result: MyBalanceResult?, payCallBackBean: PayCallBackBean?) {
                Logger.debug(TAG, "checkWallet result=${gson.toJson(result)}")
                // A null result is reported as an error even though the call itself succeeded.
                if (result == null){
                    onDetectionListener?.onError("请求成功了，但是没有返回值")
                    return
                }
                // If getMyBalance returns null for an account, isAcountFrozen treats it as not
                // frozen.
                val account58 =  result.getMyBalance(58)
                val account59 =  result.getMyBalance(59)
                val isAcount58Frozen = isAcountFrozen(account58)
                val isAcount59Frozen = isAcountFrozen(account59)
                // The checks are independent, so the listener can be called several times. With
                // both accounts frozen it gets onFrozen(FROZEN_DIAMOND), then
                // onFrozen(FROZEN_GOLD), then onFrozen(FROZEN_WALLET). With neither frozen it gets
                // only onNormal.
                if (isAcount58Frozen){
                    onDetectionListener?.onFrozen(OnDetectionListener.FROZEN_DIAMOND)
                }
                if (isAcount59Frozen){
                    onDetectionListener?.onFrozen(OnDetectionListener.FROZEN_GOLD)
                }
                if (isAcount58Frozen && isAcount59Frozen){
                    onDetectionListener?.onFrozen(OnDetectionListener.FROZEN_WALLET)
                }
                if (!isAcount58Frozen && !isAcount59Frozen){
                    onDetectionListener?.onNormal()
                }
            }
            override fun onFail(code: Int, failReason: String, payCallBackBean: PayCallBackBean?) {
                Logger.debug(TAG, "queryMyBalance  fail$failReason")
                onDetectionListener?.onError("网络请求出错，code=${code},原因: $failReason")
            }
        })
    }

    /**
     * Returns true only for a non-null account whose accountFrozen byte equals 1. A null account
     * compares null with 1 and gives false, and a value of 0 or 2 also gives false.
     */
    internal fun isAcountFrozen(account: MyBalanceInfo.Account?): Boolean {
        return account?.accountFrozen == 1.toByte()
    }

    /**
     * The FROZEN_ constants are the values passed to onFrozen.
     */
    interface OnDetectionListener {
        companion object {
            const val FROZEN_DIAMOND = 10000
            const val FROZEN_GOLD = 10001
            const val FROZEN_WALLET = 10002
        }

        fun onFrozen(type: Int)
        fun onError(reason: String?)
        fun onNormal()
    }
}
