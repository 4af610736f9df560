package tv.athena.thirdparty.api

import tv.athena.platform.components.AeFragmentActivity

/**
 * Entry to provider sign-in for the login flow; the sign-in module sets its implementation once
 * its products are configured. Without it, nothing starts.
 */
object ChannelServiceImpl {
    private var thirdParty: IThirdParty? = null

    fun setThirdParty(impl: IThirdParty?) {
        thirdParty = impl
    }

    fun setListener(listener: IThirdPartyListener) {
        thirdParty?.setEventListener(listener)
    }

    fun removeListener() {
        thirdParty?.removeEventListener()
    }

    fun login(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        thirdParty?.thirdParty(activity, product)
    }

    fun logout(product: ThirdPartyProduct) {
        thirdParty?.logout(product)
    }
}
