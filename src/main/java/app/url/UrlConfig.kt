/*
 * Builds web and API URLs by filling String.format templates with hosts chosen from EnvManager.
 * Host getters such as apiHost, getWebHost and cashHost are evaluated on each call, so they follow
 * the current EnvManager.env. privacyPolicyUrl is evaluated only once, when the object is first
 * initialised. Fixed links switch to their test variants through EnvManager.isNonProduction, and
 * agreement paths are resolved under the app cache via AppContextHolder.
 */
package app.url

import app.cache.CacheDirs
import app.env.EnvManager
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.profile.api.UserVipLevel
import tv.athena.util.AppContextHolder

/**
 * webview相关的链接统一处理
 */
object UrlConfig {
    val giftUiService = "GiftUIService"

    /**
     * Each %s is filled positionally by String.format, so the arguments must follow the order of
     * the placeholders.
     */
    val anchorRevenueUrl = "https://%s/anchorRevenue"

    val taskCenterUrl = "https://%s/task/center?from=%s"

    val payLevelUrl = "https://%s/v1/pay-level"

    val payChatMatchingUrl = "https://%s/v1/pay-chat-matching?t=&d="

    val voiceOrderPlayUrl = "https://%s/v1/voice-order-play?d=&t="

    val topicPageUrl = "https://topic.appsite.example/et/topic?pageId=5f0ea4986ca3971ce15d3cfa&locale=zh&d=&t="

    val userTopicUrl = "https://topic.appsite.example/et/topic?pageId=5eb25ceabdd0e9b4cf5db28a&searchUserId=%s&d=&t="

    val userSearchTopicUrl = "https://topic.appsite.example/et/topic?pageId=5ee9cd8046a29a188a3d8244&searchUserId=%s&d=&t="

    /**
     * Takes a string and then an integer; a non-integral argument for %d makes String.format throw
     * IllegalFormatConversionException.
     */
    val topicTitleUrl = "https://topic.bizsite.example/et/topic?pageId=5fc4a5b539d83a5d34706ba8&title=%s&position=%d&t=&d=&os=1"

    val chargeSettingUrl = "https://%s/common/charge-setting"

    val otpUrl = "https://%s/lgn/open/otp.do"

    val privacyAgreeUrl = "https://%s/privacy/app/privacy/agreeWithUserId"

    val latestPrivacyUrl = "https://%s/privacy/app/privacy/getLatestPrivacy"

    /**
     * The three placeholders are the host, the app code and the release time, in the same order
     * buildLatestPrivacyWithStyleUrl passes them.
     */
    val privacyWithStyleUrl = "https://%s/privacy/app/privacy/getLatestPrivacyWithStyle?app=%s&os=Android&currentPrivacyReleaseTime=%s"

    /**
     * Computed once at object initialisation, so a later env change is not seen, and only Env.TEST
     * picks the test page. The JvmName avoids a JVM signature clash with getPrivacyPolicyUrl
     * below.
     */
    @get:JvmName("privacyPolicyUrlValue")
    val privacyPolicyUrl = if (EnvManager.env == Env.TEST) {
        "https://m-test.appsite.example/voiceweb-app-pages/privacyPolicy"
    } else {
        "https://m.appsite.example/voiceweb-app-pages/privacyPolicy"
    }

    val appCode: String get() = "demoapp"

    val selfBootUrl = "https://actweb.bizsite.example/bricks/%s_%s_self_boot"

    val selfBootTestUrl = "https://actweb.bizsite.example/bricks/%s_%s_self_boot?env=test"

    // {appCode}_{rom}_self_boot
    fun buildSelfBootUrl(rom: String): String {
        // Only Env.TEST selects the ?env=test template; DEV and every other value use the plain
        // one.
        return when (EnvManager.env) {
            Env.TEST -> String.format(selfBootTestUrl, UrlConfig.appCode, rom)
            else -> String.format(selfBootUrl, UrlConfig.appCode, rom)
        }
    }

    fun buildPersonalInfoUrl() = String.format(privacyAgreeUrl, apiHost)

    fun buildLatestPrivacyUrl() = String.format(latestPrivacyUrl, apiHost)

    fun buildLatestPrivacyWithStyleUrl(releaseTime: Long): String {
        // The Long release time is printed through %s as its decimal string, e.g. 1700 gives
        // currentPrivacyReleaseTime=1700.
        return String.format(privacyWithStyleUrl, apiHost, appCode, releaseTime)
    }

    /**
     * Null input gives an empty string, the NORMAL and SENIOR level codes map to fixed badge
     * images, and any other level returns the record's vipMedal.
     */
    fun getVipBadgeUrl(vipLevelInfo: GirgirVip.VipLevelInfo?): String? {
        if (vipLevelInfo == null) {
            return ""
        }
        return when (vipLevelInfo.vipLevel) {
            UserVipLevel.NORMAL.level -> "http://findyou-oss.bizsite.example/common/admin/file/1653635357447icon_vip.png"
            UserVipLevel.SENIOR.level -> "http://findyou-oss.bizsite.example/common/admin/file/1653635369878icon_svip.webp"
            else -> vipLevelInfo.vipMedal
        }
    }


    fun buildUserTopicUrl(uid: Long): String {
        val url = String.format(UrlConfig.userTopicUrl, uid.toString())
        // Any env other than PRODUCT, so both TEST and DEV, gets &env=test appended; e.g. uid 42
        // gives ...searchUserId=42&d=&t=&env=test.
        return if (EnvManager.env != Env.PRODUCT) {
            url + "&env=test"
        } else {
            url
        }
    }

    fun buildUserSearchTopicUrl(uid: Long): String {
        val url = String.format(UrlConfig.userSearchTopicUrl, uid.toString())
        // Same PRODUCT check as buildUserTopicUrl, applied to the search template.
        return if (EnvManager.env != Env.PRODUCT) {
            url + "&env=test"
        } else {
            url
        }
    }

    val cashHost: String get() = when (EnvManager.env) {
        Env.TEST, Env.DEV -> "m-test.appsite.example/mobile"
        else -> "m.appsite.example/cash"
    }

    fun buildPayLevelUrl() = String.format(payLevelUrl, cashHost)

    fun getAgreementPath(): String {
        // Reads AppContextHolder.appContext and resolves the agreement directory again on every
        // call.
        return CacheDirs.getCacheFile(AppContextHolder.appContext, true, "agreement").absolutePath
    }

    fun getPrivacyAgreementUrl(): String = getAgreementPath() + "/privacyAgreement.html"

    fun getLocalPrivacyAgreementUrl(): String = "file://" + getPrivacyAgreementUrl()

    fun getShareListUrl(): String {
        return "https://actweb.appsite.example/bricks/demoapp_sharelist"
    }

    fun getDevListUrl(): String {
        return "https://actweb.appsite.example/bricks/demoapp_devlist"
    }

    fun getReferralUrl(): String {
        // Chooses by EnvManager.isNonProduction rather than by matching specific env values.
        return if (EnvManager.isNonProduction) {
            "https://actweb.appsite.example/bricks/demoapp_tuijian?env=test"
        } else {
            "https://actweb.appsite.example/bricks/demoapp_tuijian"
        }
    }

    fun getPersonalCollectUrl(): String {
        return "https://actweb.appsite.example/bricks/demoapp_personcollect"
    }

    fun getPrivacySummaryUrl(): String {
        return "https://actweb.appsite.example/bricks/demoapp_yszhaiyao"
    }

    fun getPrivacyPolicyUrl(): String = privacyPolicyUrl

    fun buildMemberCenterUrl(ori: String, autoRenewing: Boolean): String {
        val path = "https://%s/v2/member-center"
        // The URL is formed only from the fixed path and getWebHost().
        return String.format(path, getWebHost())
    }

    fun buildMemberCenterUrlForLevel(ori: String, autoRenewing: Boolean, isSenior: Boolean): String {
        // isSenior picks the senior page or the common page, both on the web host.
        val path = if (isSenior) {
            "https://%s/common/member-center-senior"
        } else {
            "https://%s/common/member-center-common"
        }
        return String.format(path, getWebHost())
    }

    fun buildInviteFriendsUrl(): String {
        // The template is read from AppConfigV2 under INVITE_FRIENDS_URL. String.format ignores
        // extra arguments, but a template with two or more specifiers throws
        // MissingFormatArgumentException.
        return String.format(AppConfigV2.getString2(AppConfigKey.INVITE_FRIENDS_URL), getWebHostName())
    }


    fun getWebHostName(): String {
        return getWebHost()
    }

    fun getWebHost(): String {
        // TEST and DEV share the test web host; every other env uses production.
        return when (EnvManager.env) {
            Env.TEST, Env.DEV -> "m-test.appsite.example"
            else -> "m.appsite.example"
        }
    }

    fun buildTeenagerConfigUrl(otp: String): String {
        val path = "https://%s/common/app/teenager/getTeenagersConfig?app=%s&otp=%s"
        // Fills host, appCode and then otp in that order; otp is inserted as given, without URL
        // encoding.
        return String.format(path, apiHost, appCode, otp)
    }

    /**
     * Only TEST maps to the test API host. DEV uses production here, unlike getWebHost and
     * getTurnoverHost.
     */
    val apiHost: String
        get() = when (EnvManager.env) {
            Env.TEST -> "voicebiz-api-test.appsite.example"
            else -> "voicebiz-api.appsite.example"
        }

    fun buildOtpUrl(): String {
        return String.format(otpUrl, getLoginHost())
    }

    fun buildAgencyPayUrl(): String {
        return String.format("https://%s/agencypay/getAgencyPayUrl", getTurnoverHost())
    }

    fun getLoginHost(): String {
        // Only TEST selects the test login host.
        return when (EnvManager.env) {
            Env.TEST -> "os-lgn-test.appsite.example"
            else -> "os-lgn.appsite.example"
        }
    }

    fun getTurnoverHost(): String {
        // TEST and DEV both select the test turnover host.
        return when (EnvManager.env) {
            Env.TEST, Env.DEV -> "turnover-cn-test.appsite.example"
            else -> "turnover-cn.appsite.example"
        }
    }

    fun buildUnsealUrl(productAppId: String, userId: String, banTime: String, banType: Int): String {
        val unsealUrl = if (EnvManager.isNonProduction) {
            "https://unseal-h5-test.portal.example"
        } else {
            "https://unseal-h5.portal.example"
        }
        // Kotlin interpolates $unsealUrl first, leaving the three %s placeholders for
        // String.format.
        val baseUrl = "$unsealUrl/?productAppId=%s&userId=%s&banTime=%s"
        // Ban type 1001 adds appealType=3; e.g. (a, 7, 60, 1001) gives
        // .../?productAppId=a&userId=7&banTime=60&appealType=3.
        return String.format(
            if (banType == 1001) "$baseUrl&appealType=3" else baseUrl,
            productAppId, userId, banTime
        )
    }

    fun buildChargeSettingUrl(): String {
        return String.format(chargeSettingUrl, getWebHost())
    }

    fun getVipAgreementUrl(): String {
        // Uses the same isNonProduction switch as getReferralUrl.
        return if (EnvManager.isNonProduction) {
            "https://actweb.appsite.example/bricks/demoapp_vip_agreement?env=test"
        } else {
            "https://actweb.appsite.example/bricks/demoapp_vip_agreement"
        }
    }
}
