/*
 * Asks the charge service to clear the first-recharge flag for a uid and shows the result in the
 * fragment's first-recharge label on the main thread. Only on success does it go on to
 * clearFirstChargeByHttpBizServer.
 */
package com.dorvarex.girgir.personal.settings

import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.personal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.http.api.IHttpService

internal suspend fun ShakeSettingFragment.clearFirstChargeByHttp(url: String, appId: String, uid: String) {
    AxisServices.getService(IHttpService::class.java)
        ?.create(ICharge::class.java)
        ?.clearFirstRecharge(url, appId, uid, "cn_sh")
        ?.run {
            try {
                // The two negations cancel, so success simply means the response text contains
                // "success".
                val isSuccess = !await().contains("success").not()
                // If the fragment's view is gone, the safe calls skip the label update without
                // failing.
                withContext(Dispatchers.Main) {
                    view?.findViewById<TextView>(R.id.tv_firstRecharge_flag)?.text =
                        "已首充：${if (isSuccess) "false" else "清除失败"}"
                }
                if (isSuccess) {
                    clearFirstChargeByHttpBizServer()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    view?.findViewById<TextView>(R.id.tv_firstRecharge_flag)?.text = "已首充：清除失败"
                }
            }
        }
}
