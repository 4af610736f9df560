/*
 * Base type for the per-product login handlers that ThirdPartyImpl drives. ThirdPartyImpl calls
 * init at setup, then login or loginBySdkApi to start a flow and handleActivityResult when results
 * come back, followed by logout or release. Open members have empty defaults, so subclasses
 * override only what their product supports.
 */
package tv.athena.thirdparty.impl

import android.app.Activity
import android.content.Intent
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.IThridPartyTakeANumberListener
import tv.athena.thirdparty.api.ThirdPartyProduct

internal abstract class ThirdPartyHandler constructor(@JvmField val product: ThirdPartyProduct) {

    open fun getProduct(): ThirdPartyProduct {
        return product
    }

    abstract fun login(activity: Activity, listener: IThirdPartyListener)

    /**
     * Empty by default, so a product that does not override it never answers the listener.
     */
    open fun takeANumber(activity: Activity, listener: IThridPartyTakeANumberListener) {

    }

    abstract fun logout()

    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    open fun init() {

    }

    abstract fun release()

    open fun <T> loginBySdkApi(activity: Activity, listener: IThirdPartyListener, sdkApi: T?) {

    }
}
