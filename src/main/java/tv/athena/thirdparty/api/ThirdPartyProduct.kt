package tv.athena.thirdparty.api

/** The account providers a user can sign in with; NONE for none. */
enum class ThirdPartyProduct {
    NONE, MOBILE, QQ, WECHAT, WEIBO, FACEBOOK, GOOGLE, TWITTER, INSTAGRAM, LINE, VK, KAKAO, NAVER, SNAPCHAT, TWITCH
}
