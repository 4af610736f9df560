package tv.athena.share.api

/** The places content can be shared to; key names each in the share reports. */
enum class ShareProduct(val key: String) {
    SYSTEM("system"),
    COPY("copy"),
    APP("app"),
    WECHAT_FRIENDS("wechat"),
    WECHAT_MOMENTS("wechatmoments"),
    WECHAT_FAVORITE("wechatfavorite"),
    QQ("qq"),
    QZONE("qzone"),
    WEIBO("weibo"),
    DINGDING("dingding"),
    FACEBOOK("facebook"),
    MESSENGER("messenger"),
    TWITTER("twitter"),
    INSTAGRAM("instagram"),
    LINE("line"),
    WHATSAPP("whatsapp"),
    VK("vk"),
    REDDIT("reddit"),
    SNAPCHAT("snapchat")
}
