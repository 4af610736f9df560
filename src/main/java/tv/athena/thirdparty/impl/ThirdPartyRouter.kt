/*
 * Static entry point for activity results that forwards them to a delegate. ThirdPartyImpl
 * registers itself as the delegate in initProducts. Results with null data, or arriving before
 * registration, return false.
 */
package tv.athena.thirdparty.impl

import android.content.Intent
import kotlin.jvm.JvmStatic
import tv.athena.thirdparty.api.IThirdParty

internal object ThirdPartyRouter {
    private var delegate: IThirdParty? = null

    fun setDelegate(delegate: IThirdParty?) {
        this.delegate = delegate

    }

    @JvmStatic
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return data?.let { delegate?.onActivityResult(requestCode, resultCode, it) } ?: false
    }
}
