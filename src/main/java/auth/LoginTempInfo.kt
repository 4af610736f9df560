/*
 * Carries the identifiers gathered before a login completes and decides whether they are enough to
 * proceed: a phone number for MOBILE, or an openId for WECHAT or QQ. Equality and hashing use the
 * three constructor values and ignore the fixed product list.
 */
package auth

import android.text.TextUtils
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 *  登录临时信息
 */
class LoginTempInfo(
        val source: ThirdPartyProduct,
        val phoneNumber: String,
        val openId: String
) {
    // 以openId为必须参数的产品
    private val openIdProducts: Array<ThirdPartyProduct> = arrayOf(
            ThirdPartyProduct.WECHAT,
            ThirdPartyProduct.QQ
    )

    /**
     * 确认登录凭证是否有效
     * @return 登录凭证是否有效
     */
    fun isCredentialValid(): Boolean {
        // TextUtils.isEmpty treats null and zero-length strings alike. A MOBILE source with an
        // empty phone number falls through, and because MOBILE is not in openIdProducts it ends up
        // returning false.
        if (source == ThirdPartyProduct.MOBILE && !TextUtils.isEmpty(phoneNumber)) {
            return true
        }
        if (openIdProducts.contains(source) && !TextUtils.isEmpty(openId)) {
            return true
        }
        // Any other source, or a listed source without its identifier, fails; for example, QQ with
        // a phone number but an empty openId.
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginTempInfo) return false

        if (source != other.source) return false
        if (phoneNumber != other.phoneNumber) return false
        if (openId != other.openId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + openId.hashCode()
        return result
    }

    override fun toString(): String {
        return "LoginTempInfo(source=$source, phoneNumber=$phoneNumber, openId=$openId)"
    }
}
