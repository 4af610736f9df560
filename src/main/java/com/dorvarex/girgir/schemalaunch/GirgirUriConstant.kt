package com.dorvarex.girgir.schemalaunch

import android.net.Uri
import com.norvino.fielddocuhelplib.Route

/**
 * 常量定义
 */
enum class GirgirUriConstant(val value: String) {
    /**
     * value is the string that gets formatted, and its single %s takes the target page address.
     * That address must be percent-encoded if it contains its own ? or &, or those characters
     * would be read as query parameters of this link.
     */
    @Route(name = "跳转H5网页（支持落地）", url = "girgir://web/h5?url=%s")
    WEB("girgir://web/h5?url=%s"),

    @Route(name = "全屏H5弹窗", url = "girgir://webDialog/h5?url=%s", param = "h5自动控制宽高")
    WEB_DIALOG("girgir://webDialog/h5?url=%s"),

    @Route(name = "通过外部浏览器打开", url = "girgir://webBrowser/h5?url=%s")
    WEB_BROWSER("girgir://webBrowser/h5?url=%s"),

    /**
     * This template takes two slots, mainTab first and then subTab. getHost returns "index" and
     * getPath returns an empty string, because the template has no path segment.
     */
    @Route(name = "跳转首页相关tab（支持落地）", url = "girgir://index?mainTab=%s&subTab=%s", param = "home(首页),dynamic（动态）,video（小视频）,im,me,room,recommend(推荐),partner（陪伴）,dynamic_square,dynamic_me,dynamic_energy,im_chat,im_intimate,im_record")
    INDEX("girgir://index?mainTab=%s&subTab=%s"),

    /**
     * %d needs an integer argument; passing a String makes String.format throw
     * IllegalFormatConversionException. This entry and IM_CHAT share host imChat and path /detail,
     * so only the query key (subTab or uid) separates them.
     */
    @Route(name = "跳聊天列表（弃用）", url = "girgir://imChat/detail?subTab=%d")
    IM("girgir://imChat/detail?subTab=%d"),

    @Route(name = "好友会话页", url = "girgir://imChat/detail?uid=%s")
    IM_CHAT("girgir://imChat/detail?uid=%s"),

    @Route(name = "粉丝页", url = "girgir://fans")
    FANS("girgir://fans"),

    @Route(name = "访客页（支持落地）", url = "girgir://vistors")
    VISTOR("girgir://vistors"),

    /**
     * vipLevel is a %d slot, so it needs an integer argument, as with IM.
     */
    @Route(name = "会员页（支持落地）", url = "girgir://vip?vipLevel=%d")
    VIP("girgir://vip?vipLevel=%d"),

    @Route(name = "会员弹窗", url = "girgir://vipDialog?type=%s&showIndexName=%s")
    VIP_DIALOG("girgir://vipDialog?type=%s&showIndexName=%s"),

    @Route(name = "守护榜单（弃用）", url = "girgir://guard?uid=%s&sid=%s&playType=%s&target=%s&roomType=%s")
    GUARD("girgir://guard?uid=%s&sid=%s&playType=%s&target=%s&roomType=%s"),

    @Route(name = "反馈（兼容）", url = "girgir://feedback")
    FEEDBACK("girgir://feedback"),

    /**
     * This entry differs from FEEDBACK only by the capital F in its host, so the two spellings are
     * kept as separate constants.
     */
    @Route(name = "反馈", url = "girgir://Feedback")
    FEEDBACK_V2("girgir://Feedback"),

    @Route(name = "推荐房间列表页（弃用）", url = "girgir://rooms")
    ROOMS("girgir://rooms"),

    /**
     * The six slots are filled in this order: roomType, sid, requestSeat, showGift, isChatRoom and
     * from.
     */
    @Route(name = "进入某一房间", url = "girgir://entranceRoom?roomType=%s&sid=%s&requestSeat=%s&showGift=%s&isChatRoom=%s&from=%s", param = "房间类型 , sid ， 是否申请上麦，是否展示送礼面板")
    ENTRANCEROOM("girgir://entranceRoom?roomType=%s&sid=%s&requestSeat=%s&showGift=%s&isChatRoom=%s&from=%s"),

    @Route(name = "登录", url = "girgir://UDB/LoginAction")
    LOGIN("girgir://UDB/LoginAction"),

    @Route(name = "我的（弃用）", url = "girgir://Me/MePage")
    ME("girgir://Me/MePage"),

    @Route(name = "设置", url = "girgir://Me/Setting")
    SETTING("girgir://Me/Setting"),

    @Route(name = "关于我", url = "girgir://Me/AboutUsList")
    ABOUT_US("girgir://Me/AboutUsList"),

    @Route(name = "拉黑列表", url = "girgir://Me/BlockList")
    BLOCK_LIST("girgir://Me/BlockList"),

    @Route(name = "好友列表", url = "girgir://Me/FriendList")
    FRIEND_LIST("girgir://Me/FriendList"),

    @Route(name = "关注列表", url = "girgir://Me/FollowingList")
    FOLLOWING_LIST("girgir://Me/FollowingList"),

    @Route(name = "钱包", url = "girgir://Me/Wallet?index=%s")
    WALLET("girgir://Me/Wallet?index=%s"),

    /**
     * value holds four slots (edit, hiidoStaticType, from and scrollType), so callers must pass
     * four arguments. With fewer, String.format throws MissingFormatArgumentException.
     */
    @Route(name = "个人信息编辑", url = "girgir://Profile/MeEditor?edit=%s&hiidoStaticType=%s&from=%s")
    PROFILE_EDITOR("girgir://Profile/MeEditor?edit=%s&hiidoStaticType=%s&from=%s&scrollType=%s"),

    @Route(name = "目标用户个人信息", url = "girgir://Profile/Me?uid=%s&extraMessage=%s")
    PROFILE_TARGET("girgir://Profile/Me?uid=%s&extraMessage=%s"),

    @Route(name = "首页index配置（弃用）", url = "girgir://Main/Tabbar?selectedTab=%s")
    MAIN_INDEX("girgir://Main/Tabbar?selectedTab=%s"),

    @Route(name = "开播预备页", url = "girgir://Preview/detail")
    PREPARE_VIEW("girgir://Preview/detail"),

    @Route(name = "系统设置页", url = "girgir://System/Setting")
    SYSTEM_SETTING("girgir://System/Setting"),

    @Route(name = "真人认证", url = "girgir://Me/CaldeTor?from=%s")
    FACE_IDENTIFY("girgir://Me/CaldeTor?from=%s"),

    @Route(name = "flutter跳转h5", url = "girgir://flutter/h5")
    FLUTTER_WEB("girgir://flutter/h5"),

    @Route(name = "实名认证", url = "girgir://Me/Certify")
    CERTIFY_PAGE("girgir://Me/Certify"),

    @Route(name = "用户付费等级", url = "girgir://payLevelUpgrade")
    PAY_UPGRADE("girgir://payLevelUpgrade"),
    @Route(name = "绑定手机", url = "girgir://bindPhone")
    BIND_PHONE("girgir://bindPhone"),


    /**
     * This entry shares host videoChat with VIDEO_CHAT_CALL. getPath is empty here and "/call"
     * there, and that path is what separates receiving an invite from placing a call.
     */
    @Route(name = "1v1视频被邀请人收到push", url = "girgir://videoChat?params=%s")
    VIDEO_CHAT_INVITEE("girgir://videoChat?params=%s"),
    /**
     * The route text defines the codes. from is 1 for IM, 2 for the profile page and 3 for the
     * voice order page. mediaType is 0 for voice (the default) and 1 for video.
     */
    @Route(name = "1v1视频邀请别人", url = "girgir://videoChat/call?uid=%s&from=%s&mediaType=%s", param = "uid为接听方uid，from为呼叫来源，1:IM，2:资料页，3:语音点单页，mediaType为类型，0：语音（默认） 1：视频")
    VIDEO_CHAT_CALL("girgir://videoChat/call?uid=%s&from=%s&mediaType=%s"),
    @Route(name = "打开礼物栏", url = "girgir://openGiftBar?sid=%s")
    OPEN_GIFT_BAR("girgir://openGiftBar?sid=%s"),
    @Route(name = "实名认证", url = "girgir://certifyRealName")
    CERTIFY_REAL_NAME("girgir://certifyRealName"),
    @Route(name = "实名认证", url = "girgir://strikeUpDialog?from=%s")
    STRIKE_UP_DIALOG("girgir://strikeUpDialog?from=%s"),

    @Route(name = "批量打招呼", url = "girgir://batchHelloDialog")
    BATCH_HELLO_DIALOG("girgir://batchHelloDialog"),
    @Route(name = "视频速配", url = "girgir://videoMatch")
    VIDEO_MATCH("girgir://videoMatch"),
    @Route(name = "新视频速配（支持落地）", url = "girgir://videoMatchNew")
    VIDEO_MATCH_NEW("girgir://videoMatchNew"),
    
    
    @Route(name = "动态详情页面", url = "girgir://dynamic/detail?dynamicId=%s")
    DYNAMIC_DETAIL("girgir://dynamic/detail?dynamicId=%s"),
    @Route(name = "甜蜜亲亲弹窗", url = "girgir://sweetkiss/dialog?from=%s")
    SWEET_KISS_DIALOG("girgir://sweetkiss/dialog?from=%s"),
    @Route(name = "动态发布页面", url = "girgir://dynamic/publish")
    DYNAMIC_PUBLISH("girgir://dynamic/publish"),
    @Route(name = "首页动态（弃用）", url = "girgir://dynamic/DynamicPage")
    DYNAMIC("girgir://dynamic/DynamicPage"),
    @Route(name = "给某个用户送礼", url = "girgir://sendGift?uid=%s&giftId=%s&giftIcon=%s")
    SEND_GIFT("girgir://sendGift?uid=%s&giftId=%s&giftIcon=%s"),

    @Route(name = "送包裹礼物", url = "girgir://sendBaggageGift?uid=%s&giftId=%s")
    SEND_BAGGAGE_GIFT("girgir://sendBaggageGift?uid=%s&giftId=%s"),

    @Route(name = "打开充值面板", url = "girgir://showChargeDialog")
    SHOW_CHARGE_DIALOG("girgir://showChargeDialog"),
    @Route(name = "跳转到在线客服", url = "girgir://kefu")
    KEFU("girgir://kefu"),
    /**
     * This entry has the same host, kefu, as KEFU, but from=im is fixed in the template rather
     * than left as a slot. getHost therefore returns the same value for both, and only the query
     * differs.
     */
    @Route(name = "跳转到在线客服（Im页内关键字专用）", url = "girgir://kefu?from=im")
    KEFUFROMKEYWORD("girgir://kefu?from=im"),

    @Route(name = "跳转守护列表", url = "girgir://newGuardList")
    GUARD_LIST("girgir://newGuardList"),

    @Route(name = "模板编辑页", url = "girgir://im/msgtemplatecreate")
    TEMPLATE_CREATE("girgir://im/msgtemplatecreate"),

    @Route(name = "录制声音页面", url = "girgir://edit/voiceCard")
    VOICE_CARD("girgir://edit/voiceCard"),
    @Route(name = "一元8小时缘分视频速配（支持落地）", url = "girgir://free_video_match")
    FREE_VIDEO_MATCH("girgir://free_video_match"),
    @Route(name = "展示名片仅在聊天页内有效", url = "girgir://IM/showCard")
    IM_SHOW_CARD("girgir://IM/showCard"),
    @Route(name = "展示亲密聊仅在聊天页内有效", url = "girgir://IM/showIntimateChat")
    IM_SHOW_INTIMATE_CHAT("girgir://IM/showIntimateChat"),
    @Route(name = "显示等级对话框聊天页内有效", url = "girgir://IM/showLevelDialog")
    IM_SHOW_LEVEL_DIALOG("girgir://IM/showLevelDialog"),
    /**
     * From here on, the IM_* templates end with a slash, so getPath returns "/" rather than an
     * empty string. Their route names limit them to the chat page.
     */
    @Route(name = "甜蜜亲亲过期邀请开通(仅聊天页有效)", url = "girgir://flippedChat/")
    IM_FLIPPED_CHAT("girgir://flippedChat/"),
    @Route(name = "甜蜜亲亲过期邀请开通（仅聊天页有效）", url = "girgir://inviteFlippedChat/")
    IM_INVITE_FLIPPED_CHAT("girgir://inviteFlippedChat/"),
    @Route(name = "系统提示邀请对方开启甜蜜亲亲（仅聊天页有效）", url = "girgir://inviteFlippedChatTip/")
    IM_INVITE_FLIPPED_CHAT_TIP("girgir://inviteFlippedChatTip/"),
    @Route(name = "拨打视频（仅聊天页有效）", url = "girgir://callVideo/")
    IM_CALL_VIDEO("girgir://callVideo/"),
    @Route(name = "甜蜜亲亲升级提示（仅聊天有效）", url = "girgir://sweetKissCheck/")
    IM_SWEET_KISS_MSG_CLICK("girgir://sweetKissCheck/"),
    @Route(name = "甜蜜亲亲，亲成功提示（仅聊天有效）", url = "girgir://sweetKissCheckUpGrade/")
    IM_SWEET_KISS_UP_GRADE_MSG_CLICK("girgir://sweetKissCheckUpGrade/"),

    @Route(name = "通知权限设置", url = "girgir://noticePermission")
    NOTICE_PERMISSION("girgir://noticePermission"),
    /**
     * index is a %d slot and needs an integer argument.
     */
    @Route(name = "自定义话题页面", url = "girgir://customTopic?index=%d")
    CUSTOM_TOPIC("girgir://customTopic?index=%d"),

    @Route(name = "未回复", url = "girgir://IM/unReply")
    IM_UN_REPLY("girgir://IM/unReply"),

    @Route(name = "缘分推荐(支持落地)", url = "girgir://fateRecommend")
    FATE_RECOMMEND("girgir://fateRecommend"),
    /**
     * from is a %d slot here, unlike the %s from slots in other entries, so it needs an integer
     * argument.
     */
    @Route(name = "通用设置", url = "girgir://Me/CommonSetting?from=%d")
    COMMON_SETTING("girgir://Me/CommonSetting?from=%d"),
    @Route(name = "个人信息与权限页面", url = "girgir://Me/infoPermission")
    INFO_PERMISSION("girgir://Me/infoPermission"),


    @Route(name = "打开送礼面板（仅聊天页面）", url = "girgir://showGiftBar")
    IM_SHOW_GIFT_BAR("girgir://showGiftBar"),

    @Route(name = "想你", url = "girgir://IM/missYou?targetUid=%s")
    IM_MISS_YOU("girgir://IM/missYou?targetUid=%s"),

    @Route(name = "去畅聊，有未读消息跳往IM，无未读跳往首页", url = "girgir://chatOrRecommend")
    IM_CHAT_OR_RECOMMEND("girgir://chatOrRecommend"),

    @Route(name = "看广告", url = "girgir://showAd?from=%s")
    AD("girgir://showAd?from=%s"),

    @Route(name = "去专属推荐页", url = "girgir://home/exclusiveRecommend")
    EXCLUSIVE_RECOMMEND("girgir://home/exclusiveRecommend"),

    @Route(name = "跳转到家族广场", url = "girgir://gotoGroupChatSquare")
    GOTO_GROUP_CHAT_SQUARE("girgir://gotoGroupChatSquare"),
    @Route(name = "跳转到家族详情页", url = "girgir://gotoGroupChatDetail?groupId=%s")
    GOTO_GROUP_CHAT_DETAIL("girgir://gotoGroupChatDetail?groupId=%s"),
    @Route(name = "跳转到审核页面", url = "girgir://gotoApplyJoinGroupList")
    GOTO_APPLY_JOIN_GROUP_LIST("girgir://gotoApplyJoinGroupList"),
    /**
     * value takes two slots, groupId and then jumpUrl. As with WEB, a jumpUrl that contains ? or &
     * must be encoded.
     */
    @Route(name = "去家族页某个聊天页的", url = "girgir://gotoGroupChat?groupId=%s&jumpUrl=%s&nextJump=%s")
    GOTO_GROUP_CHAT("girgir://gotoGroupChat?groupId=%s&jumpUrl=%s"),
    /**
     * The semicolon ends the constant list, so the members below apply to every entry.
     */
    @Route(name = "任务中心", url = "girgir://taskCenter")
    TASK_CENTER("girgir://taskCenter");

    /**
     * Parses the template with its slots still unfilled and returns the host, for example "web"
     * for WEB and "dynamic" for each of the three dynamic entries. orEmpty turns a missing host
     * into an empty string.
     */
    fun getHost(): String {
        return Uri.parse(value).host.orEmpty()
    }

    /**
     * Returns the part after the host and before the query, for example "/h5" for WEB, "/call" for
     * VIDEO_CHAT_CALL and "/" for the slash-terminated chat entries. A template with no path, such
     * as INDEX, gives an empty string.
     */
    fun getPath(): String {
        return Uri.parse(value).path.orEmpty()
    }
}
