/*
 * Declares the room-level link-up (连麦) service: LiveData holders that views observe for seat type,
 * room data, linking and applying flags and invite unicasts, plus operations on seats, mic,
 * camera, media type and invitations. It extends IBaseApi and IRoomServiceApi. Many operations
 * take an optional IDataCallback defaulting to null, so a caller can skip the Int result.
 * inviteInterConnectResultTime is a plain Long rather than LiveData, so reading it notifies no
 * observer.
 */
package com.dorvarex.girgir.video.living.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.IRoomServiceApi
import com.dorvarex.girgir.video.living.link.LinkUserListAdapter.LinkInviteStatus
import com.dorvarex.girgir.video.living.link.LinkUserListAdapter.UserInfoWithLinkStatus
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

/**
 *《连麦》
 */
interface ILink : IBaseApi, IRoomServiceApi {

    /** 单天连麦当前显示的视频位置 */
    val showPositionData: MutableLiveData<Int>

    /** 当前连麦类型: 0 = 一人图、1=三人图 */
    val seatTypeData: MutableLiveData<Int>

    /** 房间信息 */
    val linkRoomData: MutableLiveData<GirgirLiveplay.RoomData>

    /** 是否在连麦*/
    fun getIsLinkingData(): MutableLiveData<Boolean>

    /** 是否在申请*/
    fun getIsApplyingData(): MutableLiveData<Boolean>

    /** 收到的申请连麦的通知*/
    val recieveLinkInviteUnicastData: MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectUnicast>

    /** 被邀请连麦的通知的结果*/
    val inviteInterConnectResult: MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectResultUnicast>

    /** 被邀请连麦通知的结果的时间戳 */
    val inviteInterConnectResultTime: Long

    /** 是否是快速加群打开的 */
    fun isQuickJoinOpen(): Boolean

    /** 查询房间消息*/
    fun queryRoomData()

    /** 查询房间用户列表*/
    fun queryRoomMemberList()

    /** 是否有空余的连麦麦位*/
    fun hasEmptyMicSeat():Boolean

    /** 获取在房间里的身份*/
    fun getUserRoleTypeInRoom(): String

    /** 获取在房间里目标用户的身份*/
    fun getTargetRoleTypeInRoom(uid: Long): String
    /**开关摄像头*/
    fun operateCamera(uid: Long)

    /**开关麦克风*/
    fun operateMic(uid:Long)

    /**关麦*/
    fun closeLink(uid: Long, isFinishActivity: Boolean? = false, callback: IDataCallback<Int>? = null)

    /** 同步麦克风音量*/
    fun synMicVolume(isOpenAudio: Boolean)

    /** 获取麦上用户开麦状态*/
    fun getIsMicOpen(uid: Long): Boolean
    /** 获取麦上用户开摄像头状态*/
    fun getIsCameraOpen(uid: Long): Boolean

    /**
     * Returns a nullable LiveData of the flat member list, while the optional callback receives a
     * list of lists, so callers must handle a null return.
     */
    fun getRoomMemberList(
        callback: IDataCallback<List<List<UserInfoWithLinkStatus>>>? = null
    ): MutableLiveData<List<UserInfoWithLinkStatus>>?

    /** 更新用户连麦状态*/
    fun updateLinkInviteStatus(uid:Long, status: LinkInviteStatus)

    /** 判断用户是否在麦位上*/
    fun amIOnMicSeat():Boolean

    /** 判断用户是否是房主*/
    fun amIRoomOwner():Boolean

    /**
     * 上麦
     */
    fun takeMic(isEnable: Boolean, mediaType: Int? = 3)

    /** 切1人图、3人图*/
    fun switchSeatType(seatType: Int, isOwner: Boolean? = false)

    /**
     * By default the source type is 1, which equals InviteExtend.INVITE_SOURCE_TYPE_INVITE, the
     * position is 0 and the replaced uid is 0L.
     */
    fun inviteToLink(
        uid: Long,
        inviteSouceType: Int? = 1,
        invitePosition: Int? = 0,
        repalceUid: Long? = 0L,
        callback: IDataCallback<Int>? = null,
        isQuickJoine: Boolean? = false
    )

    /**
     * 申请连麦
     * @param applyPosition:0以前都是一人图，1，2，3都是三人图时候4个位置的一个
     */
    fun applyLink(applyPosition: Int? = 0,callback: IDataCallback<Int>?  = null)

    /**
     * 取消申请
     */
    fun cancelApplyLink(callback: IDataCallback<Int>?  = null)

    /** 同意邀请*/
    fun acceptInvite(
        activity: FragmentActivity?,
        recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast,
        reApplyIfTimeout: Boolean
    )

    /** 拒绝邀请*/
    fun refuseInvite(
        recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast,
        isAutoRefuse: Boolean
    )

    /**
     * 变更视频流类型
     */
    fun changeLiveMediaType(mediaType: Int)

    /**
     * 调用SDK接口变更媒体流类型
     */
    fun changeLiveMediaTypeAlone(type: Int, callback:((resultCode: Int?) -> Unit)?)

    /**
     *   uid=0时候为关推流和拉流，=1时候为开推流和拉流
     */
    fun changeLiveMediaType(uid: Long, mediaType: Int)

    /** 邀请指定用户进入连麦状态*/
    fun autoInviteToLinkWhenMicCloseInQuickJoin()

    fun quickJoinChange(isOpen: Boolean)
}
