package tv.athena.auth.api.hide

import tv.athena.auth.api.IBindCallback
import tv.athena.auth.api.IBindThirdTokenCallback
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Third-party and phone binding entry points. The activity variants take a ThirdPartyProduct. The
 * token variants take the channel's token and openid directly and return an Int. The bind-phone
 * login variants take a lang where the plain variants take extInfo.
 */
internal interface IBaseAuth {


    /**
     * 绑定第三方平台
     * @param activity the activity
     * @param product 第三方产品
     * @param bindCallback IBindThirdTokenCallback
     */
    fun bindThirdParty(
            activity: AeFragmentActivity,
            product: ThirdPartyProduct,
            extInfo: String,
            bindCallback: IBindThirdTokenCallback
    )

    /**
     * 解除绑定第三方平台
     * @param activity the activity
     * @param product 第三方产品
     * @param appId 需要绑定的appID
     * @param deviceId 需要绑定的Device
     * @param otpTicket 需要绑定的otpTicket
     * @param region  地区
     * @param oauthUrl 登录url
     */
    fun unbindThirdParty(
            activity: AeFragmentActivity, product: ThirdPartyProduct, appId: String,
            deviceId: String, otpTicket: String, region: String, oauthUrl: String
    )

    /**
     * 登录第三方平台
     * @param activity the activity
     * @param product 第三方产品
     */
    fun loginThirdParty(
            activity: AeFragmentActivity, product: ThirdPartyProduct,
            extInfo: String
    )


    /**
     * 三方登录，并且绑定手机。
     * @param activity the activity
     * @param product     第三方产品
     * @param lang        语言
     */
    fun loginThirdPartyWithBindPhone(
            activity: AeFragmentActivity,
            product: ThirdPartyProduct,
            lang: String
    )

    /**
     * 绑定手机
     * @param countryCode 国际区号
     * @param phoneNum    手机号
     * @param smsCode     短信验证码
     * @param bindCallback 参考[IBindCallback]
     */
    fun bindPhone(
            countryCode: Int, phoneNum: String, smsCode: String,
            bindCallback: IBindCallback
    )


    /**
     * Token登录
     * @param channel       三方渠道
     * @param token         三方渠道获取的token
     * @param tokenType     token类型
     * @param openid        三方渠道获取到的openid
     * @param authUrl       登录url
     * @param extInfo        扩展字段
     */
    fun thirdLogin(
            channel: String,
            token: String,
            tokenType: Int,
            openid: String,
            authUrl: String,
            extInfo: String
    ): Int

    /**
     * 三方token登录，并且绑定手机
     * @param channel       三方渠道
     * @param token         三方渠道获取的token
     * @param tokenType     token类型
     * @param openid        三方渠道获取到的openid
     * @param authUrl       登录url
     * @param lang          语言
     */
    fun thirdLoginWithBindPhone(
            channel: String,
            token: String,
            tokenType: Int,
            openid: String,
            authUrl: String,
            lang: String
    ): Int

    /**
     * Empty nested class with no members of its own.
     */
    class Holder
}
