package tv.athena.thirdparty.api

/** The account providers a user can sign in with, NONE for none; key names each to the sign-in SDK and in reports. */
enum class ThirdPartyProduct(val key: String) {
    NONE("none"),
    MOBILE("mobile"),
    QQ("qq"),
    WECHAT("wechat"),
    WEIBO("weibo"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    TWITTER("twitter"),
    INSTAGRAM("instagram"),
    LINE("line"),
    VK("vk"),
    KAKAO("kakao"),
    NAVER("naver"),
    SNAPCHAT("snapchat"),
    TWITCH("twitch")
}
