package tv.athena.thirdparty.api

import android.app.Activity
import android.content.Intent
import tv.athena.platform.components.AeFragmentActivity

/** Provider sign-in: start, log out, and the activity results it waits for. */
interface IThirdParty {
    fun removeEventListener()

    fun setEventListener(listener: IThirdPartyListener)

    fun thirdParty(activity: Activity, product: ThirdPartyProduct)

    fun thirdParty(activity: AeFragmentActivity, product: ThirdPartyProduct)

    fun <T> thirdPartyBySdkApi(activity: Activity, product: ThirdPartyProduct, sdkApi: T?)

    fun <T> thirdPartyBySdkApi(activity: AeFragmentActivity, product: ThirdPartyProduct, sdkApi: T?)

    fun logout(product: ThirdPartyProduct)

    fun takeANumber(activity: Activity, product: ThirdPartyProduct, listener: IThridPartyTakeANumberListener)

    fun takeANumber(activity: AeFragmentActivity, product: ThirdPartyProduct, listener: IThridPartyTakeANumberListener)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    fun unBindThirdToken(activity: Activity, openId: String, uId: String, systemToken: String, apptoken: String, givenToken: String, product: ThirdPartyProduct, applicationInfo: String)

    fun unBindThirdToken(activity: AeFragmentActivity, openId: String, uId: String, systemToken: String, apptoken: String, givenToken: String, product: ThirdPartyProduct, applicationInfo: String)
}
