package com.duowan.voice.videochat.api

import android.app.Activity
import android.content.Context
import com.girgir.proto.nano.GirgirLiveplay
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect

/**
 * Entry to 1v1 video/audio calls and to the live room the user is in.
 */
interface IVideoChatService {

    /** Places a call to uid (calling side). */
    fun startVideoChat(
        activity: Context,
        uid: Long,
        videoChatFrom: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM,
        businessType: BusinessType = BusinessType.VIDEO_1V1,
        playType: Int = 0
    )

    fun startCall(context: Context, uid: Long, from: VideoChatFrom, businessType: BusinessType) =
        startVideoChat(context, uid, from, businessType)

    fun start1V1Chat(context: Context, uid: Long, from: VideoChatFrom, businessType: BusinessType) =
        startVideoChat(context, uid, from, businessType)

    /** Opens the call page, as caller (isCall) or as the invited side. */
    fun toVideoChatActivity(
        context: Context,
        isCall: Boolean,
        targetUid: Long,
        sid: Long,
        businessType: BusinessType,
        playType: Int = 0,
        from: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM,
        autoAnswer: Boolean = false
    )

    fun isVideoChatActivity(activity: Activity?): Boolean

    fun isVideoChatActAlive(): Boolean

    /** True while a 1v1 call page or its minimized window is in use. */
    fun isIn1v1Function(): Boolean

    fun isVideo(): Boolean

    fun is1v1Minimized(): Boolean

    fun currentLinkStatus(): LinkStatus?

    fun refuseInvite(inviteUserInfo: Lpfm2ClientInterconnect.InviteUserInfo, businessType: Int)

    fun clearInviteInfo()

    fun stop1v1ChatAndDestroyDataSource()

    fun showVCEndDialog(
        sid: Long,
        businessType: Int,
        targetUid: Long,
        isPayer: Boolean,
        isIncome: Boolean,
        linkConnectId: Long
    )

    /** The 1v1 price; null when it could not be had. */
    fun getVideoChatCost(uid: Long, callback: (LpfExtbzPayphone.CostStandard?) -> Unit)

    /** The 1v1 balance; null when the query failed. */
    fun queryOne2oneUserAccountBalance(callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit)

    fun updateHasFreeVideoTime(hasFreeVideoTime: Boolean)

    fun shouldVideoMatchGuide(): Boolean

    fun shouldShowFaceMaskBackup(): Boolean

    fun shouldShowFaceMaskBackup(show: Boolean)

    fun preloadFaceMaskSticker()

    /** Live room the user joined, if any. */
    fun hasJoinRoom(): Boolean

    fun isInLiveRoom(): Boolean

    fun isLiveRoomMinimized(): Boolean

    fun isKtvRoom(): Boolean

    fun amIOnMicSeat(): Boolean

    fun getRoomSid(): Long

    fun leaveCurrentRoom()

    fun queryOpenLiveEntrance(callback: (GirgirLiveplay.QueryOpenLiveEntranceResp?) -> Unit)

    fun share(
        activity: Activity,
        imgUrl: String,
        title: String,
        imageUrl: String,
        resource: String,
        shareType: Int = 0,
        desc: String = "",
        showType: String = "",
        desktopShare: Boolean = false,
        gender: Int = 0,
        linkDesc: String = ""
    )

    fun shareLink(
        activity: Activity,
        shareLink: String,
        shareLinkIcon: String,
        anchorDisplayName: String,
        imgUrl: String,
        shareIcon: Int,
        shareTitle: String,
        exParams: String,
        isShowStyleIcon: Boolean = false,
        sid: Long = 0L,
        gender: Int = 0
    )
}
