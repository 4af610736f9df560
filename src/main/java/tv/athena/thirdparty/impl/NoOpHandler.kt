/*
 * Fallback handler that ThirdPartyImpl builds for any product its switch has no login class for.
 * Every call does nothing, so a login started with it never reports back to the listener.
 */
package tv.athena.thirdparty.impl

import android.app.Activity
import android.content.Intent
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyProduct

internal class NoOpHandler(private val handlerProduct: ThirdPartyProduct) : ThirdPartyHandler(handlerProduct) {

    override fun getProduct(): ThirdPartyProduct {
        return handlerProduct
    }

    override fun login(activity: Activity, listener: IThirdPartyListener) {
        // no-op
    }

    override fun logout() {
        // no-op
    }

    /**
     * Returning false marks the activity result as not consumed by this handler.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return false
    }

    override fun release() {
        // no-op
    }
}
