/*
 * Reads the user's balance for one currency type from the query endpoint and, when it is positive,
 * passes the negated amount to tryChargeByHttp. Toasts report the outcome.
 */
package com.dorvarex.girgir.personal.settings

import app.axis.AxisServices
import com.dorvarex.girgir.framework.util.ToastUtils
import org.json.JSONObject
import tv.athena.http.api.IHttpService

internal suspend fun ShakeSettingFragment.clearDiamondByHttp(
    queryDiamondUrl: String,
    appId: String,
    uid: String,
    currencyType: String
) {
    AxisServices.getService(IHttpService::class.java)?.create(ICharge::class.java)
        ?.queryDiamond(
            queryDiamondUrl, appId, uid, currencyType, "cn_sh"
        )?.run {
            try {
                val textRsp = await()
                val jsonRsp = JSONObject(textRsp)
                // getLong throws if "allAmount" is missing or not numeric, so the catch shows the
                // failure toast instead.
                val value = jsonRsp.getLong("allAmount")

                // A zero or negative balance does nothing and shows no toast. A balance of 30
                // sends "-30".
                if (value > 0) {
                    tryChargeByHttp(currencyType, "-$value")
                    ToastUtils.showShortToast("清空钻石成功 $uid $textRsp")
                }
            } catch (e: Exception) {
                ToastUtils.showShortToast("清空钻石失败 $e")
            }
        }
}
