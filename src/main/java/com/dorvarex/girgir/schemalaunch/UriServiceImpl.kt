/*
 * Every public entry point ends in route, which runs against the given activity or the one
 * AppManager reports on top. Plain http and https links open in the in-app web page. Any other URI
 * is matched by DealJumpUtil to a GirgirUriConstant, and route branches on that constant. Each
 * branch reads its query values through a helper that treats an empty value as missing. It returns
 * false when a value it needs, the service, the required activity type or the screen is absent.
 * Screens named by class go through startClass and start, so a screen missing from the app becomes
 * a logged false rather than a crash. The properties at the end give other modules the constants'
 * values, hosts and paths.
 */
package com.dorvarex.girgir.schemalaunch

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.url.UrlConfig
import axis.ServiceHub
import com.duowan.voice.room.LiveRoomActivity
import com.duowan.voice.room.roomrevenue.RoomRevenueDataSource
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IMediaCenter
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.dynamic.api.IDynamicService
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.dialogs.FreeQuickVideoMatchDialog
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.event.FlippedChatEvent
import com.dorvarex.girgir.im.event.MissYouClickEvent
import com.dorvarex.girgir.im.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.event.SpanVideoChatEvent
import com.dorvarex.girgir.im.event.SweetKissMsgClickEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.girgir.proto.nano.GirgirUser
import events.IntimacyDialogEvent
import events.IntimacyLevelEvent
import events.OpenCardEvent
import log.LogUtil
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyMessage

/**
 * Turns each girgir:// URI of GirgirUriConstant into its screen. Screens of this module are opened
 * directly; other modules' activities by class name with the extras their start() puts; the routes
 * valid only in a chat go to the open chat as the events it listens for; a route whose screen no
 * module holds yet is logged and left.
 */
@ServiceRegister(serviceInterface = IUriService::class)
class UriServiceImpl : IUriService {

    private val tag = "UriServiceImpl"

    /**
     * Short form: the URI is not denied, no launcher flag is set and the call does not come from
     * the start activity.
     */
    override fun handlerUri(uriStr: String?, param: UriParam?) {
        handlerUri(uriStr, false, param, false)
    }

    override fun handlerUri(uriStr: String?, isDeny: Boolean, param: UriParam?, needOnLauncher: Boolean, fromStartActivity: Boolean) {
        // Screens start from whatever activity is in front at the time of the call. Nothing is
        // queued, so with no activity the URI is lost.
        val activity = AppManager.getTopActivity()
        if (activity == null) {
            LogUtil.warn(tag, "handlerUri no activity for $uriStr")
            return
        }
        // The deny check comes after the activity check, and both return before the URI is parsed.
        if (isDeny) {
            LogUtil.info(tag, "handlerUri denied $uriStr")
            return
        }
        // The chat message in param is passed through, because SEND_BAGGAGE_GIFT, IM_MISS_YOU and
        // the sweet-kiss routes read it.
        route(activity, uriStr, fromStartActivity, param)
    }

    /**
     * The four-argument form only sets fromStartActivity to false.
     */
    override fun handlerUri(uriStr: String?, isDeny: Boolean, param: UriParam?, needOnLauncher: Boolean) {
        handlerUri(uriStr, isDeny, param, needOnLauncher, false)
    }

    /**
     * This skips both the top-activity lookup and the deny check, and it passes no chat message.
     * Its flag becomes route's fromStartActivity, which only VIDEO_MATCH_NEW reads, and
     * SEND_BAGGAGE_GIFT is always refused from here.
     */
    override fun handlerUriDirect(activity: Activity, uriStr: String?, needOnLauncher: Boolean) {
        route(activity, uriStr, needOnLauncher)
    }

    /**
     * Nothing happens when no activity is on top.
     */
    override fun toSubWeb(url: String) {
        AppManager.getTopActivity()?.let { openWeb(it, url) }
    }

    /**
     * A URI that matches no route gives null from DealJumpUtil and so returns false.
     */
    override fun isVideoMatchUri(uri: String): Boolean {
        val route = DealJumpUtil.match(Uri.parse(uri))
        return route == GirgirUriConstant.VIDEO_MATCH || route == GirgirUriConstant.VIDEO_MATCH_NEW
    }

    /**
     * This gives null unless the URI is INDEX and has a non-empty mainTab. subTab is passed on
     * exactly as read, so it may be null or empty. route's q, by contrast, turns an empty value
     * into null.
     */
    override fun decodeIndexExist(uri: String): DecodedIndex? {
        val parsed = Uri.parse(uri)
        if (DealJumpUtil.match(parsed) != GirgirUriConstant.INDEX) return null
        val mainTab = parsed.getQueryParameter("mainTab")
        if (mainTab.isNullOrEmpty()) return null
        return DecodedIndex(mainTab, parsed.getQueryParameter("subTab"))
    }

    /**
     * Opens the screen of [uriStr]. False when the URI names no route, lacks a parameter its screen
     * needs, or its screen is not in the app. [param] is the chat message the link was tapped in.
     */
    fun route(activity: Activity, uriStr: String?, fromStartActivity: Boolean = false, param: UriParam? = null): Boolean {
        // A null or empty string is refused before any parsing or logging.
        if (uriStr.isNullOrEmpty()) return false
        val uri = Uri.parse(uriStr)
        // Web links skip DealJumpUtil, and the whole string becomes the page's url.
        if (uri.scheme == "http" || uri.scheme == "https") {
            return openWeb(activity, uriStr)
        }
        // A null match falls to the first branch of the when and returns false.
        val route = DealJumpUtil.match(uri)
        LogUtil.info(tag, "route $uriStr -> $route")
        // The home service is looked up once and shared by the tab, match, recommend, dialog and
        // ad branches. Each of those branches gives false when the service is null.
        val homeService = ServiceHub.getService(IHomeService::class.java)
        // This returns false only when the home service is missing. A null mainTab becomes the
        // HOME tab, so an INDEX link with only subTab=x opens HOME with subTab x.
        fun toTab(mainTab: String?, subTab: String? = null): Boolean {
            homeService?.toHome(activity, mainTab = mainTab ?: FragmentTab.HOME.value, subTab = subTab) ?: return false
            return true
        }
        // An empty value counts as missing, so uid= is refused like an absent uid, and defaults
        // such as ?: "" and ?: 0 apply to it.
        fun q(name: String): String? = uri.getQueryParameter(name)?.takeIf { it.isNotEmpty() }
        // A route valid only in a chat: the open chat page (DealJumpUtil hands a link from outside the screen under SchemeActivity) acts on the event.
        fun toChat(event: SlyMessage): Boolean {
            // The event is posted only while a ChatActivity is on top; otherwise nothing is
            // posted.
            if (activity !is ChatActivity) {
                LogUtil.warn(tag, "route $route: valid only in a chat")
                return false
            }
            // The result is true once the event is posted, whether or not anything acted on it.
            Sly.post(event)
            return true
        }
        // Branches that call return refuse or return toChat leave route at once with that value.
        // The `service?.call() != null` branches give false when ServiceHub has no such service.
        return when (route) {
            null -> false
            // INDEX takes both tabs from the link. MAIN_INDEX takes only selectedTab, which serves
            // as the main tab.
            GirgirUriConstant.INDEX -> toTab(q("mainTab"), q("subTab"))
            GirgirUriConstant.MAIN_INDEX -> toTab(q("selectedTab"))
            GirgirUriConstant.ME -> toTab(FragmentTab.ME.value)
            GirgirUriConstant.DYNAMIC -> toTab(FragmentTab.DYNAMIC.value)
            GirgirUriConstant.ROOMS -> toTab(FragmentTab.ROOM.value)
            GirgirUriConstant.IM -> toTab(FragmentTab.IM.value)
            // The chat-or-recommend route opens the same IM tab as IM.
            GirgirUriConstant.IM_CHAT_OR_RECOMMEND -> toTab(FragmentTab.IM.value)
            // A missing url gives false; any url given is opened as is.
            GirgirUriConstant.WEB -> q("url")?.let { openWeb(activity, it) } ?: false
            // This hands the url to the system ACTION_VIEW, which leaves the app. When no app can
            // take it, start returns false.
            GirgirUriConstant.WEB_BROWSER -> q("url")?.let { start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(it))) } ?: false
            GirgirUriConstant.DYNAMIC_DETAIL -> {
                // dynamicId must parse as a Long, so dynamicId=abc is refused.
                val dynamicId = q("dynamicId")?.toLongOrNull() ?: return refuse(uriStr, "dynamicId")
                ServiceHub.getService(IDynamicService::class.java)?.openDetail(activity, dynamicId) != null
            }
            GirgirUriConstant.DYNAMIC_PUBLISH -> ServiceHub.getService(IDynamicService::class.java)?.openPublish(activity) != null
            GirgirUriConstant.VIDEO_MATCH -> homeService?.tryEnterVideoMatch(activity) != null
            // Unlike VIDEO_MATCH, this route is given the fromStartActivity flag rather than the
            // activity.
            GirgirUriConstant.VIDEO_MATCH_NEW -> homeService?.tryEnterVideoMatchNew(fromStartActivity) != null
            GirgirUriConstant.EXCLUSIVE_RECOMMEND -> homeService?.gotoExclusiveRecommend(0) != null
            // A missing from is passed as an empty string; STRIKE_UP_DIALOG and AD both do this.
            GirgirUriConstant.STRIKE_UP_DIALOG -> homeService?.showStrikeUpDialog(activity, q("from") ?: "") != null
            GirgirUriConstant.BATCH_HELLO_DIALOG -> homeService?.showBatchHelloDialog(activity) != null
            GirgirUriConstant.AD -> homeService?.showAd(activity, q("from") ?: "") != null
            GirgirUriConstant.PROFILE_TARGET -> {
                // uid must parse as a Long. extraMessage defaults to an empty string.
                val uid = q("uid")?.toLongOrNull() ?: return refuse(uriStr, "uid")
                ServiceHub.getService(IUserService::class.java)
                    ?.toProfile(uid, fromCtx = activity, extraMessage = q("extraMessage") ?: "") != null
            }
            GirgirUriConstant.IM_CHAT -> {
                val uid = q("uid")?.toLongOrNull() ?: return refuse(uriStr, "uid")
                ServiceHub.getService(com.dorvarex.girgir.im.IIMChatService::class.java)
                    ?.toChat(activity, uid, com.dorvarex.girgir.im.ChatFrom.SESSION) != null
            }
            // Class-name routes depend on the named activity being declared in the app. If it is
            // not, startActivity throws ActivityNotFoundException, which start turns into false.
            GirgirUriConstant.LOGIN -> startClass(activity, "com.dorvarex.girgir.login.activity.LoginActivity")
            GirgirUriConstant.WALLET -> startClass(activity, "com.dorvarex.girgir.revenue.pay.wallet.WalletActivity")
            GirgirUriConstant.VOICE_CARD -> startClass(activity, "com.dorvarex.girgir.voicecard.VoiceCardActivity")
            GirgirUriConstant.GUARD_LIST -> startClass(activity, "com.dorvarex.girgir.im.ui.guard.record.GuardRecordActivity")
            GirgirUriConstant.TEMPLATE_CREATE -> startClass(activity, "com.dorvarex.girgir.im.ui.chat.keyboard.topic.AddTemplateActivity")
            GirgirUriConstant.IM_UN_REPLY -> startClass(activity, "com.dorvarex.girgir.im.ui.session.unrecievereply.UnRecieveReplySessionActivity")
            GirgirUriConstant.VISTOR -> startClass(activity, "com.dorvarex.girgir.im.ui.session.recentvisitor.RecentVisitorActivity")
            GirgirUriConstant.GOTO_APPLY_JOIN_GROUP_LIST -> startClass(activity, "com.norvino.zenlara.apply.ApplyManagerActivity")
            // ARGS_FROM comes from the link, and from=3 gives 3 while a non-number gives 0.
            // CAN_SKIP is always false on this route.
            GirgirUriConstant.FACE_IDENTIFY -> startClass(activity, "com.dorvarex.girgir.caldetor.CaldeTorActivity") {
                putExtra("ARGS_FROM", q("from")?.toIntOrNull() ?: 0)
                putExtra("CAN_SKIP", false)
            }
            // A missing or non-numeric from is passed as 0.
            GirgirUriConstant.COMMON_SETTING -> startClass(activity, "com.dorvarex.girgir.personal.activity.PersonalCommonSettingActivity") {
                putExtra("from", q("from")?.toIntOrNull() ?: 0)
            }
            // All three extras are strings, and each defaults to empty when the link lacks it.
            GirgirUriConstant.PROFILE_EDITOR -> startClass(activity, "com.dorvarex.girgir.profile.edit.ProfileEditActivity") {
                putExtra("hiidoStaticType", q("hiidoStaticType") ?: "")
                putExtra("from", q("from") ?: "")
                putExtra("scrollType", q("scrollType") ?: "")
            }
            GirgirUriConstant.VIDEO_CHAT_CALL -> {
                val uid = q("uid")?.toLongOrNull() ?: return refuse(uriStr, "uid")
                // A from that is missing, not a number, or equal to no VideoChatFrom value falls
                // back to INVITE_FROM_IM.
                val from = VideoChatFrom.values().firstOrNull { it.value == q("from")?.toIntOrNull() } ?: VideoChatFrom.INVITE_FROM_IM
                // The route's mediaType: 1 video, 0 (the default) voice.
                val type = if (q("mediaType") == "1") BusinessType.VIDEO_1V1 else BusinessType.AUDIO_1V1
                ServiceHub.getService(IVideoChatService::class.java)?.startVideoChat(activity, uid, from, type) != null
            }
            GirgirUriConstant.ENTRANCEROOM -> {
                // sid is required for both kinds of room and must parse as a Long.
                val sid = q("sid")?.toLongOrNull() ?: return refuse(uriStr, "sid")
                // A chat room (isChatRoom=1) opens the blind-date room's free chat room.
                if (q("isChatRoom") == "1") return ServiceHub.getService(IBlinddate::class.java)
                    ?.toBlinddate(activity, q("from") ?: "", sid, showGift = q("showGift") == "1", showChatRoom = true) != null
                // requestSeat is true only for the exact value "1". A missing roomType is passed
                // as 0.
                ServiceHub.getService(IMediaCenter::class.java)
                    ?.enterRoom(activity, q("from") ?: "", sid, q("requestSeat") == "1", q("roomType")?.toIntOrNull() ?: 0) != null
            }
            // The prepare view opens the blind-date room with sid 0.
            GirgirUriConstant.PREPARE_VIEW -> ServiceHub.getService(IBlinddate::class.java)
                ?.toBlinddate(activity, q("from") ?: "", 0L) != null
            GirgirUriConstant.IM_CALL_VIDEO -> {
                // A link without a uid does not fail. It goes to the open chat as
                // SpanVideoChatEvent, while a link with a uid starts a video call to that user
                // directly.
                val uid = q("uid")?.toLongOrNull() ?: return toChat(SpanVideoChatEvent())
                ServiceHub.getService(IVideoChatService::class.java)
                    ?.startVideoChat(activity, uid, VideoChatFrom.INVITE_FROM_IM, BusinessType.VIDEO_1V1) != null
            }
            // The dialog needs a FragmentActivity; any other top activity gives false.
            GirgirUriConstant.FREE_VIDEO_MATCH -> (activity as? FragmentActivity)
                ?.let { FreeQuickVideoMatchDialog().show(it); true } ?: false
            // The VIP page always opens with TYPE_PERSONAL, whatever the link holds.
            GirgirUriConstant.VIP -> ServiceHub.getService(IVipUIService::class.java)
                ?.showVipPage(activity, IVipUIService.FromType.TYPE_PERSONAL, null) != null
            GirgirUriConstant.VIP_DIALOG -> {
                // type is matched against FromType.value. A missing, non-numeric or unknown type
                // gives TYPE_PERSONAL.
                val from = IVipUIService.FromType.values().firstOrNull { it.value == q("type")?.toIntOrNull() }
                    ?: IVipUIService.FromType.TYPE_PERSONAL
                ServiceHub.getService(IVipUIService::class.java)?.showVipDialog(activity, from) != null
            }
            GirgirUriConstant.SHOW_CHARGE_DIALOG -> ServiceHub.getService(IPayUIService::class.java)?.showChargeDialog(activity) != null
            GirgirUriConstant.WEB_DIALOG -> {
                // url is required here, unlike WEB, which returns a plain false.
                val url = q("url") ?: return refuse(uriStr, "url")
                ServiceHub.getService(IWebViewService::class.java)?.showWebViewDialog(activity, url) != null
            }
            GirgirUriConstant.SETTING -> startClass(activity, "com.dorvarex.girgir.personal.activity.SettingActivity")
            // The target comes from remote config rather than the link. A missing config, a
            // missing item or an empty jumpUrl gives false.
            GirgirUriConstant.TASK_CENTER -> AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
                ?.taskCenterItem?.jumpUrl?.takeIf { it.isNotEmpty() }?.let { openWeb(activity, it) } ?: false
            // Each relation list is a pair of type and status. Following is 1/1, fans 1/2, friends
            // 1/3 and the block list 2/0.
            GirgirUriConstant.FOLLOWING_LIST -> relationList(activity, 1, 1)
            GirgirUriConstant.FANS -> relationList(activity, 1, 2)
            GirgirUriConstant.FRIEND_LIST -> relationList(activity, 1, 3)
            GirgirUriConstant.BLOCK_LIST -> relationList(activity, 2, 0)
            GirgirUriConstant.GOTO_GROUP_CHAT_DETAIL -> {
                // groupId is kept as a string and is not parsed. The invite id is always -1.
                val groupId = q("groupId") ?: return refuse(uriStr, "groupId")
                startClass(activity, "com.norvino.zenlara.detail.GroupDetailActivity") {
                    putExtra("key_group_id", groupId)
                    putExtra("key_invite_id", -1L)
                }
            }
            GirgirUriConstant.CERTIFY_PAGE -> ServiceHub.getService(ICertificationService::class.java)
                ?.toCertificationPage(activity) != null
            GirgirUriConstant.CERTIFY_REAL_NAME -> ServiceHub.getService(ICertificationService::class.java)
                ?.startCertification(activity) != null
            // Both feedback routes open the same page with 0.
            GirgirUriConstant.FEEDBACK, GirgirUriConstant.FEEDBACK_V2 -> ServiceHub.getService(IFeedbackLogService::class.java)
                ?.toFeedback(activity, 0) != null
            GirgirUriConstant.KEFU, GirgirUriConstant.KEFUFROMKEYWORD -> ServiceHub.getService(IFeedbackLogService::class.java)
                ?.toKefu(activity) != null
            // index defaults to 0 when it is missing or not a number.
            GirgirUriConstant.CUSTOM_TOPIC -> ServiceHub.getService(IIMChatService::class.java)
                ?.startTopicActivity(activity, 2, q("index")?.toIntOrNull() ?: 0) != null
            // The page is the one whose URL UrlConfig builds, opened in the in-app web page.
            GirgirUriConstant.PAY_UPGRADE -> openWeb(activity, UrlConfig.buildPayLevelUrl())
            GirgirUriConstant.BIND_PHONE -> ServiceHub.getService(IAccountService::class.java)?.let { account ->
                // One-key binding where it can start, else the phone page, as the bind dialogs do.
                if ((activity as? FragmentActivity)?.let { account.oneKeyBind(it) } != true) account.bindPhone(activity, 0)
                // This is true whichever way binding went, as long as the account service exists.
                true
            } ?: false
            GirgirUriConstant.GUARD -> {
                // sid is required. The anchor uid is optional and becomes 0 when missing.
                val sid = q("sid")?.toLongOrNull() ?: return refuse(uriStr, "sid")
                ServiceHub.getService(IGiftUIService::class.java)
                    ?.toGuardPage(activity, sid, anchorUid = q("uid")?.toLongOrNull() ?: 0L) != null
            }
            GirgirUriConstant.OPEN_GIFT_BAR -> {
                val sid = q("sid")?.toLongOrNull() ?: return refuse(uriStr, "sid")
                // The gift bar of the room shown under the link, with its seated users.
                val room = activity as? LiveRoomActivity
                // The top activity must be a live room whose ZeusSession.sid equals the link's
                // sid. A link for sid 100 opened while room 200 is shown is refused.
                if (room == null || ZeusSession.sid != sid) return refuse(uriStr, "sid (not the room shown)")
                // ViewModelProvider hands back the room's own RoomRevenueDataSource, so the gift
                // bar opens on the room's existing state.
                ViewModelProvider(room)[RoomRevenueDataSource::class.java].showGift(room)
                true
            }
            GirgirUriConstant.SEND_GIFT -> {
                val uid = q("uid")?.toLongOrNull() ?: return refuse(uriStr, "uid")
                // giftId must fit an Int here, while SEND_BAGGAGE_GIFT parses it as a Long.
                val giftId = q("giftId")?.toIntOrNull() ?: return refuse(uriStr, "giftId")
                // A missing user service gives false before any lookup starts.
                val userService = ServiceHub.getService(IUserService::class.java) ?: return false
                // The gift goes to the user as the gift service knows them (IM gift channel 2015).
                userService.getUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
                    // This runs after route has already returned true. The caller's true therefore
                    // means the user lookup began, not that the gift went out.
                    override fun onDataLoaded(data: GirgirUser.UserInfo) {
                        ServiceHub.getService(IGiftUIService::class.java)?.sendGiftById(
                            activity, data, giftId, 2015, 1, null, null, IPaySource.SYSTEM_OR_SCHEME)
                    }

                    // A failed lookup only logs. No gift is sent and the caller is not told.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        LogUtil.warn(tag, "route $uriStr: no user $uid ($errorCode)")
                    }
                })
                // The result does not wait for the asynchronous lookup.
                true
            }
            GirgirUriConstant.SEND_BAGGAGE_GIFT -> {
                val uid = q("uid")?.toLongOrNull() ?: return refuse(uriStr, "uid")
                val giftId = q("giftId")?.toLongOrNull() ?: return refuse(uriStr, "giftId")
                // Without the tapped message there is no msgUuid or rich text to pass, so the
                // route is refused.
                if (param == null) return refuse(uriStr, "message (valid only from its chat message)")
                ServiceHub.getService(IGiftUIService::class.java)
                    ?.sendBaggageGift(uid, giftId, param.msgUuid, param.richTextString) != null
            }
            GirgirUriConstant.IM_SHOW_GIFT_BAR -> toChat(ShowGiftBarEvent("4"))
            GirgirUriConstant.IM_MISS_YOU -> {
                // targetUid is required. A missing chat message gives an empty msgUuid.
                val targetUid = q("targetUid")?.toLongOrNull() ?: return refuse(uriStr, "targetUid")
                toChat(MissYouClickEvent(targetUid, param?.msgUuid ?: ""))
            }
            GirgirUriConstant.IM_SHOW_CARD -> toChat(OpenCardEvent())
            GirgirUriConstant.IM_SHOW_INTIMATE_CHAT -> toChat(IntimacyDialogEvent())
            GirgirUriConstant.IM_SHOW_LEVEL_DIALOG -> toChat(IntimacyLevelEvent())
            // The plain flipped-chat route posts false. Both invite routes below post true.
            GirgirUriConstant.IM_FLIPPED_CHAT -> toChat(FlippedChatEvent(false))
            GirgirUriConstant.IM_INVITE_FLIPPED_CHAT, GirgirUriConstant.IM_INVITE_FLIPPED_CHAT_TIP -> toChat(FlippedChatEvent(true))
            // Both sweet-kiss routes post the same event, with an empty msgUuid when no message is
            // given.
            GirgirUriConstant.SWEET_KISS_DIALOG, GirgirUriConstant.IM_SWEET_KISS_MSG_CLICK ->
                toChat(SweetKissMsgClickEvent(param?.msgUuid ?: ""))
            // Both routes open the system's details page for this app's own package.
            GirgirUriConstant.SYSTEM_SETTING, GirgirUriConstant.NOTICE_PERMISSION ->
                start(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
            else -> {
                // Every matched route with no branch above ends here as false.
                LogUtil.warn(tag, "route $route: its screen is left to its module")
                false
            }
        }
    }

    /**
     * Each relation route opens the same activity, and only the two int extras differ.
     */
    private fun relationList(activity: Activity, type: Int, status: Int): Boolean =
        startClass(activity, "com.dorvarex.girgir.personal.activity.RelationShipActivity") {
            putExtra("relationship_type", type)
            putExtra("relationship_status", status)
        }

    /**
     * This always returns false, so a branch can write return refuse(...) and leave route with one
     * expression.
     */
    private fun refuse(uriStr: String, param: String): Boolean {
        LogUtil.warn(tag, "route $uriStr refused: bad or missing $param")
        return false
    }

    /**
     * The extra key yyweburl is the only thing handed to the web page.
     */
    private fun openWeb(activity: Activity, url: String): Boolean =
        startClass(activity, "com.dorvarex.girgir.webview.JsSupportWebActivity") { putExtra("yyweburl", url) }

    /**
     * The extras lambda runs on the Intent after setClassName, and its default adds nothing.
     */
    private fun startClass(activity: Activity, className: String, extras: Intent.() -> Unit = {}): Boolean =
        start(activity, Intent().setClassName(activity, className).apply(extras))

    /**
     * Only ActivityNotFoundException is caught. Any other exception from startActivity reaches the
     * caller of route.
     */
    private fun start(activity: Activity, intent: Intent): Boolean {
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            LogUtil.warn(tag, "no screen for $intent")
            false
        }
    }

    /**
     * Each property is computed from its constant on every read.
     */
    override val webValue: String get() = GirgirUriConstant.WEB.value
    override val homeHost: String get() = GirgirUriConstant.INDEX.getHost()
    /**
     * INDEX.value is used as a format pattern, filled in order with the IM tab value and then the
     * IM_INTIMATE tab value.
     */
    override val IMValue: String get() = String.format(GirgirUriConstant.INDEX.value, FragmentTab.IM.value, FragmentTab.IM_INTIMATE.value)
    override val webHost: String get() = GirgirUriConstant.WEB.getHost()
    override val entranceRoomValue: String get() = GirgirUriConstant.ENTRANCEROOM.value
    override val bindPhoneValue: String get() = GirgirUriConstant.BIND_PHONE.value
    override val caldeTorValue: String get() = GirgirUriConstant.FACE_IDENTIFY.value
    override val videoMatchNewValue: String get() = GirgirUriConstant.VIDEO_MATCH_NEW.value
    override val vistorHost: String get() = GirgirUriConstant.VISTOR.getHost()
    override val imChatHost: String get() = GirgirUriConstant.IM_CHAT.getHost()
    override val openGiftBarHost: String get() = GirgirUriConstant.OPEN_GIFT_BAR.getHost()
    override val showChargeDialogHost: String get() = GirgirUriConstant.SHOW_CHARGE_DIALOG.getHost()
    override val walletHost: String get() = GirgirUriConstant.WALLET.getHost()
    override val profileEditorValue: String get() = GirgirUriConstant.PROFILE_EDITOR.value
    override val profileEditorHost: String get() = GirgirUriConstant.PROFILE_EDITOR.getHost()
    override val keFuValue: String get() = GirgirUriConstant.KEFU.value
    override val dynamicPublishHost: String get() = GirgirUriConstant.DYNAMIC_PUBLISH.getHost()
    override val sweetKissDialogHost: String get() = GirgirUriConstant.SWEET_KISS_DIALOG.getHost()
    /**
     * This one gives the path of SWEET_KISS_DIALOG, not its host. commonSettingPath does the same
     * for COMMON_SETTING.
     */
    override val sweetKissPath: String get() = GirgirUriConstant.SWEET_KISS_DIALOG.getPath()
    override val videoChatCallHost: String get() = GirgirUriConstant.VIDEO_CHAT_CALL.getHost()
    override val imFlippedChatHost: String get() = GirgirUriConstant.IM_FLIPPED_CHAT.getHost()
    override val imInviteFlippedChatHost: String get() = GirgirUriConstant.IM_INVITE_FLIPPED_CHAT.getHost()
    override val imInviteFlippedChatUpHost: String get() = GirgirUriConstant.IM_INVITE_FLIPPED_CHAT_TIP.getHost()
    override val imSweetKissMsgClickHost: String get() = GirgirUriConstant.IM_SWEET_KISS_MSG_CLICK.getHost()
    override val imSweetKissUpGradeMsgClickHost: String get() = GirgirUriConstant.IM_SWEET_KISS_UP_GRADE_MSG_CLICK.getHost()
    override val imCallVideoHost: String get() = GirgirUriConstant.IM_CALL_VIDEO.getHost()
    override val commonSettingHost: String get() = GirgirUriConstant.COMMON_SETTING.getHost()
    override val commonSettingPath: String get() = GirgirUriConstant.COMMON_SETTING.getPath()
}
