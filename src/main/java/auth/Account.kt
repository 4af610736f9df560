/*
 * Holds a snapshot of a user's profile and third-party login data, assembled through the nested
 * Builder. A Builder starts either from defaults (zero, empty strings, Uri.EMPTY, false,
 * ThirdPartyProduct.NONE) or from an existing Account, so callers can change a few fields and
 * build a modified copy. After build, only uno, thirdInfo and mobileMask stay writable. Equality
 * and hashing look at a fixed subset of six fields.
 */
package auth

import android.net.Uri
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * 账号模型
 */
class Account private constructor(builder: Builder) {
    /**
     * Passing an existing Account copies all its fields as starting values. For example,
     * Builder(account).withName("x").build() yields an account that matches the original except
     * for its name. Passing nothing starts from the defaults.
     */
    class Builder(original: Account? = null) {
        /**
         * mobileMask, email and loginWay have no with-method, so they keep the copied or default
         * value unless code in the same module assigns them directly.
         */
        internal var mobileMask: String = original?.mobileMask ?: ""
        internal var email: String = original?.email ?: ""
        internal var userId: Long = original?.userId ?: 0L
        internal var uno: Long = original?.uno ?: 0L
        internal var name: String = original?.name ?: ""
        internal var isNewUser: Boolean = original?.isNewUser ?: false
        internal var headUrl: Uri = original?.headUrl ?: Uri.EMPTY
        internal var thirdPartyProduct: ThirdPartyProduct = original?.thirdPartyProduct ?: ThirdPartyProduct.NONE
        internal var autoLogin: Boolean = original?.autoLogin ?: false
        internal var thirdPartyAccessToken: String = original?.thirdPartyAccessToken ?: ""
        internal var gender: Int = original?.gender ?: 0
        internal var thirdInfo: String = original?.thirdInfo ?: ""
        internal var channel: String = original?.channel ?: ""
        internal var bizParam: String = original?.bizParam ?: ""
        // 更多信息
        internal var ext: String = original?.ext ?: ""
        internal var credit: String = original?.credit ?: ""
        internal var loginWay: Int = original?.loginWay ?: 0

        fun withNewUser(isNewUser: Boolean): Builder {
            this.isNewUser = isNewUser
            return this
        }

        fun withCredit(credit: String): Builder {
            this.credit = credit
            return this
        }

        fun withGender(gender: Int): Builder {
            this.gender = gender
            return this
        }

        fun withBizParam(bizParam: String): Builder {
            this.bizParam = bizParam
            return this
        }

        fun withThirdInfo(thirdInfo: String): Builder {
            this.thirdInfo = thirdInfo
            return this
        }

        fun withExt(ext: String): Builder {
            this.ext = ext
            return this
        }

        fun withName(name: String): Builder {
            this.name = name
            return this
        }

        fun withUno(uno: Long): Builder {
            this.uno = uno
            return this
        }

        fun withHeadUrl(headUrl: Uri): Builder {
            this.headUrl = headUrl
            return this
        }

        fun withAutoLogin(autoLogin: Boolean): Builder {
            this.autoLogin = autoLogin
            return this
        }

        fun withUserId(userId: Long): Builder {
            this.userId = userId
            return this
        }

        fun withChannel(mChannel: String): Builder {
            this.channel = mChannel
            return this
        }

        fun withThirdPartyProduct(thirdPartyProduct: ThirdPartyProduct): Builder {
            this.thirdPartyProduct = thirdPartyProduct
            return this
        }

        fun withThirdPartyAccessToken(thirdPartyAccessToken: String): Builder {
            this.thirdPartyAccessToken = thirdPartyAccessToken
            return this
        }

        /**
         * Each call creates a new Account from the Builder's current values, so one Builder can
         * produce several accounts with changes made in between.
         */
        fun build(): Account {
            return Account(this)
        }
    }

    /**
     *  用户id
     */
    val userId: Long = builder.userId


    /**
     *  用户呦号(uno)
     */
    var uno: Long = builder.uno

    /**
     * 手机号掩码
     */
    var mobileMask: String = ""

    /**
     *  用户名
     */
    val name: String

    /**
     * 是否是新用户
     */
    val isNewUser: Boolean

    /**
     * 用户头像地址
     */
    val headUrl: Uri


    /**
     * 第三方sdk定义的类别
     */
    val thirdPartyProduct: ThirdPartyProduct

    /**
     * 标示是否自动登录
     */
    val autoLogin: Boolean

    /**
     * 第三方的token
     */
    val thirdPartyAccessToken: String

    /**
     * 登录的方式，传入的是常量。
     */
    val loginWay: Int

    /**
     * 第三方账号的信息
     */
    var thirdInfo: String = builder.thirdInfo

    /**
     * 渠道号
     */
    val channel: String


    /**
     * 性别
     */
    val gender: Int

    val bizParam: String

    /**
     * 用户信用
     */
    val credit: String

    // 更多信息
    val ext: String

    /**
     * 邮箱
     */
    val email: String

    /**
     * Runs after the property initializers above and assigns the vals that have no initializer.
     * mobileMask starts with an empty-string initializer and is overwritten here with the
     * Builder's value.
     */
    init {
        this.mobileMask = builder.mobileMask
        this.name = builder.name
        this.isNewUser = builder.isNewUser
        this.headUrl = builder.headUrl
        this.thirdPartyProduct = builder.thirdPartyProduct
        this.autoLogin = builder.autoLogin
        this.thirdPartyAccessToken = builder.thirdPartyAccessToken
        this.loginWay = builder.loginWay
        this.gender = builder.gender
        this.channel = builder.channel
        this.bizParam = builder.bizParam
        this.ext = builder.ext
        this.credit = builder.credit
        this.email = builder.email
    }

    /**
     * Zero is the Builder's default, so an account built without withUserId or a copied original
     * reports false.
     */
    fun hasUserId(): Boolean {
        return userId != 0L
    }

    /**
     * Only userId, name, isNewUser, headUrl, thirdPartyProduct and autoLogin count, so accounts
     * that differ only in uno, token, channel or similar fields compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (Account::class.java != other?.javaClass) return false
        // The exact-class check above already rejected null, so this cast and the non-null
        // assertion that follows cannot fail.
        val that = other as Account?
        if (userId != that!!.userId) return false
        if (name != that.name) return false
        if (isNewUser != that.isNewUser) return false
        if (headUrl != that.headUrl) return false
        if (thirdPartyProduct !== that.thirdPartyProduct) return false
        return autoLogin == that.autoLogin
    }

    /**
     * Combines the same six fields as equals with the usual 31 multiplier, so equal accounts get
     * equal hash codes.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isNewUser.hashCode()
        result = 31 * result + headUrl.hashCode()
        result = 31 * result + thirdPartyProduct.hashCode()
        result = 31 * result + autoLogin.hashCode()
        return result
    }

    /**
     * Prints every field, including the mutable ones, so two accounts that equals treats as the
     * same can still print differently.
     */
    override fun toString(): String {
        return ("Account(" + "userId=" + userId + ",uno=" + uno + " name='"
                + name + '\''.toString() + ", isNewUser=" + isNewUser + ", headUrl=" + headUrl
                + ", thirdPartyProduct=" + thirdPartyProduct + ",loginWay:" + loginWay
                + " autoLogin=" + autoLogin + ", thirdInfo='" + thirdInfo + '\''.toString()
                + ", channel='" + channel + '\''.toString() + ", bizParam='" + bizParam + '\''.toString() + ", ext='" + ext + '\''.toString() + ", mobileMask='" + mobileMask + '\''.toString()
                + "thirdPartyAccessToken='" + thirdPartyAccessToken + '\''.toString() + ", gender=" + gender
                + ", email='" + email + '\''.toString() + ')'.toString())
    }

    companion object
}
