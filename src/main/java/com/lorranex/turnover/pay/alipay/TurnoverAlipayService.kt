/*
 * Runs an Alipay payment and reports its outcome through an IPayCallback. startPay posts the start
 * and pay-page callbacks to the main executor. On the IO executor it then passes the payload
 * through toAliPayInfo, calls PayTask.payV2 with the activity, and turns the returned map into a
 * PayResult with parsePayResult. The result status picks success, cancel or failure, and that
 * outcome is reported back on the main executor.
 */
package com.lorranex.turnover.pay.alipay

import android.app.Activity
import android.text.TextUtils
import androidx.annotation.Keep
import com.alipay.sdk.app.PayTask
import com.lorranex.turnover.baseapi.utils.ThreadPool
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import kotlin.jvm.JvmStatic
import logging.Logger

object TurnoverAlipayService {

    /**
     * @param rawResult 原始信息
     * @return PayResult 结果
     */
    @JvmStatic
    fun parsePayResult(rawResult: Map<String, String?>?): PayResult {
        // Defaults to status -1, so a null map or one without resultStatus ends in the failure
        // branch of startPay.
        val payResult = PayResult("-1", "失败", "")
        Logger.i("Revenue.AlipayService", "pay result: $rawResult")
        // Only resultStatus, result and memo are copied, and any other key is ignored.
        rawResult?.keys?.forEach { key ->
            when {
                TextUtils.equals(
                    key, "resultStatus"
                ) -> payResult.resultStatus = rawResult[key]

                TextUtils.equals(key, "result") -> payResult.result = rawResult[key]
                TextUtils.equals(key, "memo") -> payResult.memo = rawResult[key]
            }
        }
        return payResult
    }

    @JvmStatic
    fun toAliPayInfo(payload: String?): String? {
        try {
            Logger.i("Revenue.AlipayService", "transToAliPayInfo: payload=$payload")
            // A non-empty payload is returned unchanged. A null or empty one gives null, which
            // makes startPay fail.
            if (!TextUtils.isEmpty(payload)) {
                return payload
            }
        } catch (e: Exception) {
            Logger.e("Revenue.AlipayService", "transToAliPayInfo exception: ${e.message}", e)
        }
        return null
    }

    fun startPay(
        orderId: Long, activity: Activity?, payload: String?,
        iPayCallback: IPayCallback<PurchaseInfo>?
    ) {
        // Success is reported with these empty query ids.
        val queryIdMD5 = ""
        val queryId = ""

        ThreadPool.getInstance().mainExecutor().execute {
            iPayCallback?.onPayStart()
            iPayCallback?.onPayStatus(PurchaseStatus.PAY_PAGE_SUCCESS, null)
        }

        // payV2 blocks until the Alipay flow returns, so the call runs on the IO executor rather
        // than the main thread.
        ThreadPool.getInstance().ioExecutor().execute {
            val realPayload = toAliPayInfo(payload)
            if (!TextUtils.isEmpty(realPayload) && activity != null) {
                val alipay = PayTask(activity)
                val payResult = parsePayResult(alipay.payV2(realPayload, false))
                //UI操作
                ThreadPool.getInstance().mainExecutor().execute {
                    Logger.d("Revenue.AlipayService", "Alipay result: $payResult")
                    // Status 9000 reports success and 6001 reports cancellation. Each returns
                    // before the generic failure path.
                    when (payResult.resultStatus) {
                        "9000" -> {
                            iPayCallback?.onSuccess(PurchaseInfo(queryIdMD5, queryId), null)
                            return@execute
                        }
                        "6001" -> {
                            //用户取消支付
                            iPayCallback?.onFail(
                                IPayMethod.Status.PAY_CANCEL.code, IPayMethod.Status.PAY_CANCEL.message, null
                            )
                            return@execute
                        }
                    }
                    // Any other status becomes the failure's resultCode: "4000" gives 4000, the
                    // default "-1" gives -1, and null or non-numeric text gives 0.
                    val alipayResultCode = try {
                        payResult.resultStatus?.toInt() ?: 0
                    } catch (nf: NumberFormatException) {
                        0
                    }
                    val payCallBackBean = PayCallBackBean().apply {
                        resultCode = alipayResultCode
                    }
                    Logger.w("Revenue.AlipayService", "pay fail: $payResult")
                    iPayCallback?.onFail(
                        IPayMethod.Status.PAY_FAIL.code, IPayMethod.Status.PAY_FAIL.message, payCallBackBean
                    )
                }
            } else {
                // A missing payload or activity fails at once with resultCode 0. This failure is
                // called on the IO thread and is not posted to the main executor.
                val payCallBackBean = PayCallBackBean().apply {
                    resultCode = 0
                }
                Logger.w("Revenue.AlipayService", "alipayUrl is empty or activity == null")
                iPayCallback?.onFail(
                    IPayMethod.Status.PAY_FAIL.code, IPayMethod.Status.PAY_FAIL.message, payCallBackBean
                )
            }
        }
    }


    // 支付宝返回参数
    @Keep
    data class PayResult(var resultStatus: String?, var result: String?, var memo: String?)
}
