// Stand-in for the QQLogin sign-in handler over its provider SDK, which no registry serves: the
// provider authorizes at once and hands back a token and the same openid on this device each time.
package qq

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.thirdparty.impl.ThirdPartyHandler
import java.util.UUID

internal class QQLogin(product: ThirdPartyProduct) : ThirdPartyHandler(product) {
    override fun login(activity: Activity, listener: IThirdPartyListener) {
        val prefs = activity.getSharedPreferences("thirdparty_standin", Context.MODE_PRIVATE)
        val openId = prefs.getString("qq_openid", null) ?: "qq_" + UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("qq_openid", "qq_" + it).apply()
        }
        listener.onTPLSuccess(product, ThirdPartyUserInfo("qq-token-" + openId, openId, "", -1, Uri.EMPTY, ""))
    }

    override fun logout() {}

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean = false

    override fun release() {}
}
