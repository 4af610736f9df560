/*
 * Runs a third-party login. startLogin registers this object as the ChannelServiceImpl listener,
 * launches the product's login with the activity and returns false, so no timeout is armed at this
 * stage. Each callback removes the listener first. Cancel and failure are forwarded to the
 * IAuthListener. Success passes the returned token, code and openId to a new UdbThirdLoginProxy,
 * which runs its own login and timeout with the same listener and interceptor flag.
 */
package auth.login

import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ChannelServiceImpl
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo

internal class ThirdLoginProxy(
    private val activity: AeFragmentActivity,
    private val product: ThirdPartyProduct,
    private val extInfo: String,
    listener: IAuthListener?,
    needInterceptor: Boolean
) : LoginProxy(listener, needInterceptor), IThirdPartyListener {

    override fun getLoginWay(): Int {
        // Each product maps to a fixed login way, with 8 for every other product;
        // UdbThirdLoginProxy uses the same values for these products.
        return when (product) {
            ThirdPartyProduct.QQ -> 7
            ThirdPartyProduct.WECHAT -> 6
            else -> 8
        }
    }

    override val logTag: String
        get() = "ThirdLoginProxy"

    override fun onCancel(product: ThirdPartyProduct) {
        ChannelServiceImpl.removeListener()
        logInfo("onCancel product $product")
        stopLoginTimeout()
        logInfo("onLoginCancel")
        notifyLoginCancel()
    }

    override fun onTPLFailed(
        product: ThirdPartyProduct,
        result: ThirdPartyFailResult,
        throwable: Throwable
    ) {
        logError("onTPLFailed product $product, result $result, exception:${throwable.message}")
        ChannelServiceImpl.removeListener()
        stopLoginTimeout()
        logInfo("onLoginFailed: $result")
        // The third-party fail type is mapped to an auth fail type. The throwable message becomes
        // the description, and it reads "null" when the message is null, because toString is
        // called on a nullable String.
        notifyLoginFailed(
            AuthFailResult(
                AuthFailResult.fromThirdPartyType(result.failType), result.errorCode,
                throwable.message.toString(), ""
            )
        )
    }

    override fun onTPLSuccess(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo) {
        logInfo("onTPLSuccess product $product, userInfo $userInfo")
        ChannelServiceImpl.removeListener()
        // authUrl is empty, and the constructor's extInfo is preferred, falling back to the user
        // info's extInfo only when it is empty.
        UdbThirdLoginProxy(
            product,
            userInfo,
            userInfo.openId,
            "",
            extInfo.ifEmpty { userInfo.extInfo },
            listener,
            needInterceptor
        ).login()
    }

    override fun startLogin(): Boolean {
        logInfo("onLoginStart $product")
        ChannelServiceImpl.setListener(this)
        ChannelServiceImpl.login(activity, product)
        // False so that the base login() arms no timeout while the external login is open.
        return false
    }
}
