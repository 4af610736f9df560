// Stand-in for the GoogleLogin sign-in (its provider SDK is served by no registry and the app offers it
// nowhere): a login answers that this provider is not available here.
package tv.athena.thirdparty.impl.google

import android.app.Activity
import android.content.Intent
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.impl.ThirdPartyHandler

internal class GoogleLogin(product: ThirdPartyProduct) : ThirdPartyHandler(product) {
    override fun login(activity: Activity, listener: IThirdPartyListener) {
        listener.onTPLFailed(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.SDK, -1), UnsupportedOperationException("$product sign-in is not available"))
    }

    override fun logout() {}

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean = false

    override fun release() {}
}
