/*
 * Exchanges a third-party token or authorization code for an account through AuthCore.thirdLogin
 * and finishes the login through the base class. The raw constructor stores the fields directly.
 * The product constructor derives them from a product and user info, sets tokenType 1 for a
 * non-blank token and 0 otherwise, and keeps the product and user info for building the account.
 * onSuccess builds an Account from ThirdInfo, fills name, avatar and gender from the user info or
 * from the JSON in mThirdInfo, and binds it. onFail, or an account without a user id, reports
 * failure and resets product and userInfo to empty defaults.
 */
package auth.login

import auth.Account
import android.net.Uri
import app.log.LogUtil
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.IThirdLoginCallback
import com.yy.platform.loginlite.ThirdInfo
import org.json.JSONObject
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo

internal class UdbThirdLoginProxy : LoginProxy, IThirdLoginCallback {

    private val channel: String
    private val token: String
    private val code: String
    private val tokenType: Int
    private val openid: String
    private val authUrl: String
    private val extInfo: String
    /**
     * The raw constructor leaves these defaults, so getLoginWay returns 5 and the account carries
     * an empty user info.
     */
    private var product: ThirdPartyProduct = ThirdPartyProduct.NONE
    private var userInfo = ThirdPartyUserInfo("", "", "", -1, Uri.EMPTY, "")

    internal constructor(
        channel: String,
        token: String,
        code: String,
        tokenType: Int,
        openid: String,
        authUrl: String,
        extInfo: String,
        listener: IAuthListener?,
        needInterceptor: Boolean
    ) : super(listener, needInterceptor) {
        this.channel = channel
        this.token = token
        this.code = code
        this.tokenType = tokenType
        this.openid = openid
        this.authUrl = authUrl
        this.extInfo = extInfo
    }

    internal constructor(
        product: ThirdPartyProduct,
        userInfo: ThirdPartyUserInfo, openid: String,
        authUrl: String,
        extInfo: String, listener: IAuthListener?,
        needInterceptor: Boolean
    ) : this(
        product.key,
        userInfo.token,
        userInfo.code,
        if (userInfo.token.isNotBlank()) 1 else 0,
        openid,
        authUrl,
        extInfo,
        listener,
        needInterceptor
    ) {
        this.product = product
        this.userInfo = userInfo
    }

    override fun getLoginWay(): Int {
        return when (product) {
            ThirdPartyProduct.NONE -> 5
            ThirdPartyProduct.QQ -> 7
            ThirdPartyProduct.WECHAT -> 6
            else -> 8
        }
    }

    override val logTag: String
        get() = "UDBThirdLoginProxy"

    override fun onFail(
        status: Int,
        codeType: Int,
        resCode: Int,
        resDesc: String,
        stoken: String
    ) {
        logError("onFail: codeType=$codeType, resCode=$resCode")
        // State is reset before the listener is notified, so a callback that reads this proxy sees
        // the defaults.
        product = ThirdPartyProduct.NONE
        userInfo = ThirdPartyUserInfo("", "", "", -1, Uri.EMPTY, "")

        // resCode -14 is reported as 910014, and other codes pass through. In both cases stoken
        // goes into the last field.
        if (resCode == -14) {
            notifyLoginFailed(
                AuthFailResult(
                    AuthFailResult.FailType.AUTH_ARCH,
                    910014,
                    resDesc,
                    stoken
                )
            )
        } else {
            notifyLoginFailed(
                AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, resCode, resDesc, stoken)
            )
        }
    }

    override fun onSuccess(status: Int, thirdInfo: ThirdInfo) {
        logInfo("onSuccess thirdInfo $thirdInfo")

        // Gender starts from the user info and may be overridden by the JSON parsing below.
        val builder: Account.Builder = Account.Builder()
            .withUserId(thirdInfo.mUid)
            .withUno(thirdInfo.mUno)
            .withNewUser(thirdInfo.mIsNewUser)
            .withThirdPartyProduct(product)
            .withGender(userInfo.gender)
            .withCredit(thirdInfo.mCredit)
            .withChannel(thirdInfo.mChannel)
            .withBizParam(thirdInfo.mBizParam)
            .withExt(thirdInfo.mExt)

        // Name, head url and access token come from the user info only when it has a token;
        // code-based logins leave them blank for the JSON fallback.
        if (userInfo.token.isNotEmpty()) {
            builder.withName(userInfo.name).withHeadUrl(userInfo.headUrl)
                .withThirdPartyAccessToken(userInfo.token)
        }

        val aStrThirdInfo: String? = thirdInfo.mThirdInfo
        aStrThirdInfo?.let {
            // The JSON values fill only blank fields. For example, a non-blank name is kept while
            // a blank head url is replaced by the "avatar" value.
            if (builder.name.isBlank() || builder.headUrl.toString().isBlank()) {
                try {
                    val thirdObj = JSONObject(aStrThirdInfo)
                    if (builder.name.isBlank()) {
                        builder.withName(thirdObj.optString("nickname", ""))
                    }
                    if (builder.headUrl.toString().isBlank()) {
                        builder.withHeadUrl(Uri.parse(thirdObj.optString("avatar", "")))
                    }
                } catch (e: Exception) {
                    LogUtil.errorWithCause(logTag, "parse thirdInfo fail.", e)
                }
            }

            try {
                // The string form accepts "male" or "1" for 1 and "female" or "2" for 2; any other
                // value leaves gender unchanged.
                val sex = JSONObject(aStrThirdInfo).optString("sex", "")
                when (sex) {
                    "male", "1" -> {
                        builder.withGender(1)
                    }
                    "female", "2" -> {
                        builder.withGender(2)
                    }
                }
            } catch (e: Exception) {
                LogUtil.errorWithCause(logTag, "parse sex fail.", e)
            }

            try {
                // The numeric form runs second, so a matching int 1 or 2 sets gender again; when
                // neither form matches, the user info's gender remains.
                val sex = JSONObject(aStrThirdInfo).optInt("sex", -1)
                when (sex) {
                    1 -> {
                        builder.withGender(1)
                    }
                    2 -> {
                        builder.withGender(2)
                    }
                }
            } catch (e: Exception) {
                LogUtil.errorWithCause(logTag, "parse sex fail.", e)
            }

            // The raw JSON is stored unchanged on the account.
            builder.withThirdInfo(thirdInfo.mThirdInfo)
        }

        val account = builder.build()
        if (account.hasUserId()) { // 先绑定业务服务，成功后再通知登录回调
            bindToService(account, false)
        } else {
            // An account without a user id fails with 900010, and product and userInfo are then
            // reset.
            notifyLoginFailed(
                AuthFailResult(
                    AuthFailResult.FailType.AUTH_ARCH,
                    900010,
                    "user is empty.",
                    ""
                )
            )
            product = ThirdPartyProduct.NONE
            userInfo = ThirdPartyUserInfo("", "", "", -1, Uri.EMPTY, "")
        }
    }

    override fun startLogin(): Boolean {
        // Login info is prepared with the product and openid before the SDK call.
        Auth.prepareLoginInfo(product, "", openid)

        logInfo("onLoginStart: channel=$channel,token=***,tokenType=$tokenType openid=$openid.")
        // A non-blank token is sent; otherwise the code is sent in the same position, with the
        // tokenType fixed at construction.
        if (token.isNotBlank()) {
            AuthCore.getInstance()
                .thirdLogin(channel, token, tokenType, openid, authUrl, extInfo, this)
        } else {
            AuthCore.getInstance()
                .thirdLogin(channel, code, tokenType, openid, authUrl, extInfo, this)
        }
        // True so that the base login() arms the timeout.
        return true
    }
}
