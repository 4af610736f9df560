/*
 * Combines three pieces of state: the pending invite held here, the call params and link data
 * source kept in DataSourceManager, and VideoChatActivity.alive. Most queries derive their answers
 * from these at call time instead of storing them. An incoming invite arrives as a PushMessage and
 * is either refused on the spot or shown as a dialog. The dialog's answer returns as a
 * VCInviteDialogEvent, which can open the call page. Room queries combine ZeusRoom and ZeusSession
 * with the blind-date service, and a missing blind-date service counts as not being in that room.
 */
package com.duowan.voice.videochat

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShowType
import tv.athena.share.api.ShareProduct
import com.duowan.voice.room.exitminimize.ExitMinimizeDataSource
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkRepository
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.duowan.voice.videochat.link.dialog.VCEndDialog
import com.duowan.voice.videochat.link.dialog.VCInviteDialog
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.blinddate.IBlinddate
import auth.UserSession
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import log.LogUtil
import push.PushMessage
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.annotation.ServiceRegister
import tv.athena.livesdk.repo.LiveSdkRepo

/**
 * The 1v1 call service: places calls and opens the call page (VideoChatActivity), answers the
 * invite dialog's refusal, and reads the running call's state from its data sources; the room the user is in is
 * told by the voice room (ZeusRoom) and the blind-date room (IBlinddate).
 */
@ServiceRegister(serviceInterface = IVideoChatService::class)
class VideoChatServiceImpl : IVideoChatService {

    private val tag = "VideoChatServiceImpl"

    private var hasFreeVideoTime = false

    /** The invite that is being answered, shown in its dialog until accepted, refused or cleared. */
    private var inviteInfo: Lpfm2ClientInterconnect.InviteUserInfo? = null

    init {
        // Registers with Sly so the generated binder delivers pushes and dialog answers to the
        // @MessageBinding methods.
        Sly.subscribe(this)
    }

    /** An incoming 1v1 invite shows its dialog, unless a call is already under way; the caller's cancel of it is posted. */
    @MessageBinding
    fun onUnicast(event: PushMessage) {
        // Every unicast push arrives here, and only the invite function is parsed.
        if (event.funcName != "inviteInterconnectUnicast") return
        val unicast = Lpfm2ClientInterconnect.InviteInterconnectUnicast.parseFrom(event.data)
        val info = unicast.inviteUserInfo ?: return
        // An unknown or missing link mode falls back to VIDEO_1V1.
        val type = BusinessType.values().firstOrNull { it.value == unicast.linkModeType } ?: BusinessType.VIDEO_1V1
        LogUtil.info(tag, "invite from ${info.user?.uid} sid:${info.sid} type:$type cancel:${unicast.cancelInvite}")
        if (unicast.cancelInvite) {
            // A cancel clears the pending invite only when it came from the same caller. The
            // cancel event is posted either way, with uid 0 when the caller is missing.
            if (inviteInfo?.user?.uid == info.user?.uid) inviteInfo = null
            Sly.post(VCCancelInviteEvent(true, info.user?.uid ?: 0L))
            return
        }
        // Only one invite is handled at a time. While a call page, a minimized call or another
        // pending invite exists, the new invite is refused at once and no dialog appears.
        if (isIn1v1Function() || inviteInfo != null) {
            refuseInvite(info, type.value)
            return
        }
        // Set before the dialog shows, so later invites are refused until onInviteAnswered or
        // clearInviteInfo clears it.
        inviteInfo = info
        VCInviteDialog.newInstance(info, type).show(AppManager.getTopActivity())
    }

    /** The invite dialog's answer: an accepted invite opens the call page as the invited side. */
    @MessageBinding
    fun onInviteAnswered(event: VCInviteDialogEvent) {
        // Cleared before anything else, so a refusal or a missing top activity still frees the
        // slot for the next invite.
        inviteInfo = null
        val activity = AppManager.getTopActivity() ?: return
        if (!event.accept) return
        val type = BusinessType.values().firstOrNull { it.value == event.businessType } ?: BusinessType.VIDEO_1V1
        // Opens as the answering side: isCall is false, the invite's sid is used, the play type is
        // 0 and autoAnswer is true.
        toVideoChatActivity(activity, false, event.targetUid, event.sid, type, 0, VideoChatFrom.INVITE_FROM_IM, true)
    }
    private var showFaceMaskBackup = false

    override fun startVideoChat(activity: Context, uid: Long, videoChatFrom: VideoChatFrom, businessType: BusinessType, playType: Int) {
        LogUtil.info(tag, "startVideoChat uid:$uid from:$videoChatFrom type:$businessType")
        // An outgoing call has no sid yet (0) and does not auto-answer.
        toVideoChatActivity(activity, true, uid, 0L, businessType, playType, videoChatFrom, false)
    }

    override fun toVideoChatActivity(
        context: Context,
        isCall: Boolean,
        targetUid: Long,
        sid: Long,
        businessType: BusinessType,
        playType: Int,
        from: VideoChatFrom,
        autoAnswer: Boolean
    ) {
        // Always starts as a fresh entry (fromMinimize false). Unless the page is being restored,
        // VideoChatActivity then destroys the old data sources and registers new ones for these
        // params.
        VideoChatActivity.start(
            context,
            ChatParams(isCall, targetUid, sid, businessType, autoAnswer, from, playType),
            false
        )
    }

    override fun isVideoChatActivity(activity: Activity?): Boolean = activity is VideoChatActivity

    override fun isVideoChatActAlive(): Boolean = VideoChatActivity.alive

    override fun isIn1v1Function(): Boolean = isVideoChatActAlive() || is1v1Minimized()

    override fun isVideo(): Boolean = DataSourceManager.chatParams?.businessType?.isVideo() ?: false

    /**
     * Minimized means the call params are still set, no call page exists, and the link status is
     * PRE or LIVING. A null status, meaning no link data source, does not count as minimized.
     */
    override fun is1v1Minimized(): Boolean = DataSourceManager.chatParams != null && !VideoChatActivity.alive &&
        currentLinkStatus().let { it == LinkStatus.PRE || it == LinkStatus.LIVING }

    /**
     * Null when no ILinkDS is registered or its LiveData holds no value yet.
     */
    override fun currentLinkStatus(): LinkStatus? =
        DataSourceManager.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.value

    override fun refuseInvite(inviteUserInfo: Lpfm2ClientInterconnect.InviteUserInfo, businessType: Int) {
        LogUtil.info(tag, "refuseInvite ${inviteUserInfo.uid} sid:${inviteUserInfo.sid}")
        // The refusal goes out through the live SDK as a reply of false for the invite's sid.
        LiveSdkRepo.replyInviteInterconnect(inviteUserInfo.sid, false, inviteUserInfo, businessType)
    }

    override fun clearInviteInfo() {
        inviteInfo = null
        // The params are dropped only when no call page exists and the link is not LIVING, so a
        // live call running without its page keeps them.
        if (!VideoChatActivity.alive && currentLinkStatus() != LinkStatus.LIVING) {
            DataSourceManager.chatParams = null
        }
    }

    override fun stop1v1ChatAndDestroyDataSource() {
        // The link is stopped while its data source is still registered. destroy then removes all
        // sources, and clearing the params makes is1v1Minimized and isVideo read false.
        DataSourceManager.getDataSource(ILinkDS::class.java)?.stopChat(true)
        DataSourceManager.destroy()
        DataSourceManager.chatParams = null
    }

    override fun showVCEndDialog(sid: Long, businessType: Int, targetUid: Long, isPayer: Boolean, isIncome: Boolean, linkConnectId: Long) {
        LogUtil.info(tag, "showVCEndDialog sid:$sid target:$targetUid payer:$isPayer")
        VCEndDialog.show(sid, businessType, targetUid, isPayer, isIncome, linkConnectId)
    }

    override fun getVideoChatCost(uid: Long, callback: (LpfExtbzPayphone.CostStandard?) -> Unit) {
        LinkRepository.getCostStandard2(uid, BusinessType.VIDEO_1V1, object : IDataCallback<LpfExtbzPayphone.CostStandard> {
            override fun onDataLoaded(result: LpfExtbzPayphone.CostStandard) = callback(result)

            // A failed lookup reaches the callback as null, so callers get a single callback for
            // both outcomes.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.info(tag, "getVideoChatCost failed $errorCode $desc")
                callback(null)
            }
        })
    }

    override fun queryOne2oneUserAccountBalance(callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit) {
        LinkRepository.queryOne2oneUserAccountBalance(callback)
    }

    override fun updateHasFreeVideoTime(hasFreeVideoTime: Boolean) {
        this.hasFreeVideoTime = hasFreeVideoTime
    }

    /**
     * Returns the flag exactly as updateHasFreeVideoTime last stored it, and false before any
     * update.
     */
    override fun shouldVideoMatchGuide(): Boolean = hasFreeVideoTime

    override fun shouldShowFaceMaskBackup(): Boolean = showFaceMaskBackup

    override fun shouldShowFaceMaskBackup(show: Boolean) {
        showFaceMaskBackup = show
    }

    override fun preloadFaceMaskSticker() {}

    /** In a room: the voice room, a 1v1 call or the blind-date room. */
    override fun hasJoinRoom(): Boolean = isInLiveRoom() || isIn1v1Function() || blinddate()?.hasJoinRoom() == true

    /** In the voice room, or in a date or chat room (its page or its float). */
    override fun isInLiveRoom(): Boolean = ZeusRoom.isLiving() || blinddate()?.hasJoinRoom() == true

    override fun isLiveRoomMinimized(): Boolean = ExitMinimizeDataSource.isMinimized() || blinddate()?.isResumeFromMinimize() == true

    override fun isKtvRoom(): Boolean = ZeusRoom.getBusinessType().isKtvRoom()

    override fun amIOnMicSeat(): Boolean = ZeusHelper.isSelfOnMic() || blinddate()?.amIOnMicSeat() == true

    /**
     * The voice room's sid wins when it is nonzero. Otherwise the blind-date room's sid is used,
     * and 0 when neither exists.
     */
    override fun getRoomSid(): Long = ZeusSession.sid.takeIf { it != 0L } ?: blinddate()?.getRoomSid() ?: 0L

    /** Leaves the call, the voice room and the blind-date room the user is in. */
    override fun leaveCurrentRoom() {
        // Each room is checked and left on its own, so a user in several rooms is taken out of all
        // of them.
        if (isIn1v1Function()) stop1v1ChatAndDestroyDataSource()
        if (ZeusSession.sid != 0L) RoomConsole.closeLink(UserSession.currentUid, true)
        blinddate()?.takeIf { it.hasJoinRoom() }?.leaveCurrentRoom()
    }

    private fun blinddate(): IBlinddate? = AxisServices.getService(IBlinddate::class.java)

    override fun queryOpenLiveEntrance(callback: (GirgirLiveplay.QueryOpenLiveEntranceResp?) -> Unit) {
        // The coroutine starts on the main dispatcher, so the callback runs on the main thread; a
        // failed result arrives as null.
        GlobalScope.launch(Dispatchers.Main) { callback(LinkRepository.queryOpenLiveEntrance().getOrNull()) }
    }

    override fun share(activity: Activity, imgUrl: String, title: String, imageUrl: String, resource: String, shareType: Int,
                       desc: String, showType: String, desktopShare: Boolean, gender: Int, linkDesc: String) {
        LogUtil.info(tag, "share $title")
        // The imgUrl argument is passed as the share link. The image layout is used only when
        // showType equals ShowType.IMAGE's value, and a link is shown otherwise.
        openShareDialog(activity, ShareData(shareTitle = title, imageUrl = imageUrl, shareLink = imgUrl, type = shareType,
            description = desc, schemeUri = null, linkDesc = linkDesc,
            showType = if (showType == ShowType.IMAGE.value) ShowType.IMAGE else ShowType.LINK))
    }

    override fun shareLink(activity: Activity, shareLink: String, shareLinkIcon: String, anchorDisplayName: String, imgUrl: String,
                           shareIcon: Int, shareTitle: String, exParams: String, isShowStyleIcon: Boolean, sid: Long, gender: Int) {
        LogUtil.info(tag, "shareLink $shareLink")
        // The room sid and the live-room flag go with the data, and the anchor's display name is
        // used as the description.
        openShareDialog(activity, ShareData(shareTitle = shareTitle, imageUrl = shareLinkIcon, shareLink = shareLink,
            description = anchorDisplayName, schemeUri = null, roomSid = sid, isFromLiveRoom = true))
    }

    /** The share panel (IShareService) over [activity] for [data]; the outcome is only logged. */
    private fun openShareDialog(activity: Activity, data: ShareData) {
        // Only a FragmentActivity can host the panel. With any other activity, or without the
        // share service, nothing happens.
        val host = activity as? FragmentActivity ?: return
        AxisServices.getService(IShareService::class.java)?.doShare(host, data, null, shareResult)
    }

    /**
     * One callback instance is reused for every share, and onShare does nothing.
     */
    private val shareResult = object : OnResultCallBack<ShareProduct?> {
        override fun onSuccess(result: ShareProduct?) = LogUtil.info(tag, "shared to $result")
        override fun onFail(code: Int, desc: String?) = LogUtil.info(tag, "share failed $code $desc")
        override fun onShare() {}
    }
}
