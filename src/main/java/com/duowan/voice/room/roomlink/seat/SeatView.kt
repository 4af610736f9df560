/*
 * Base for room seat views built on a rounded frame layout, whose subclasses draw avatar, video,
 * singing, rank, gift and blur states through the abstract update calls. The fields hold per-seat
 * state such as index, type, host flag and user. Clicks go out through OnSeatClickListener. The
 * previous audio-control status is stored so isAudioControlStatusChange can compare new values
 * against it.
 */
package com.duowan.voice.room.roomlink.seat

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.duowan.voice.videochat.api.BusinessType
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout

abstract class SeatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RadiusFrameLayout(context, attrs, defStyleAttr) {

    var index = 0

    var onSeatClickListener: OnSeatClickListener? = null
    var seatType = BusinessType.LIVE_ROOM_5
    var isHost = false
    var userInfo: GirgirUser.UserInfo? = null
    /**
     * Starts at 0, so a first status of 0 reports no change, while null makes the next check
     * report a change.
     */
    var preAudioControlStatus: Int? = 0

    /**
     * 静音状态是否改变了，true：改变了，false：没改变
     */
    fun isAudioControlStatusChange(newStatus: Int): Boolean {
        // This method only compares and never stores newStatus, so preAudioControlStatus must be
        // updated elsewhere for later checks to see the new value. Example: previous 2 and new 2
        // gives false; previous null and new 0 gives true.
        return preAudioControlStatus == null || (preAudioControlStatus!! != newStatus)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * 修改麦位出的头像框信息
     */
    abstract fun updateAvatarFrame(avatarFrame: String?, loops: Int? = 0)

    /**
     * 更新视频画面
     */
    abstract fun updateVideoFrame(frame: String? = "")

    /**
     * 修改座位的高度
     */
    abstract fun updateSize(height: Int, width: Int)

    /**
     * 更新进麦标签和文本
     * @param isLinkingEmpty 连麦位是否为空
     * @param defaultText 默认的文本
     * @param defaultSubText 默认的副文本
     * @param defaultIconRes 默认的图标
     */
    abstract fun updateDefaultUI(isLinkingEmpty: Boolean?, defaultText: String, defaultSubText: String, defaultIconRes: Int)

    /**
     * 更新视频动画
     */
    abstract fun updateFirstFrameRenderCallbacked(isCallback: Boolean)

    /**
     * 更新唱歌的状态
     */
    abstract fun updateSingingStatus(isSinging: Boolean, singerUid: Long)

    /**
     * 更新麦位信息，如果是空麦，userInfo为空
     */
    abstract fun updateData(userInfo: GirgirUser.UserInfo?, singerUid: Long? = 0, isGamePlaying: Boolean? =false)

    /**
     * 更新座位信息
     */
    abstract fun updateSeatStatus(seatIndex: Int, isVideoOpen: Boolean, isMicOpen: Boolean, audioControlStatus: Int? = 0)

    /**
     * 更新麦位音效
     * @param isNotMute 是否未静音
     */
    abstract fun updateVolumeStatus(isNotMute: Boolean)

    abstract fun updateWeakNetWorkStatus(show: Boolean)

    /** The seat's accost icon (greeted or not); a seat without one ignores it. */
    open fun updateSeatIcon(@DrawableRes iconRes: Int) {}

    /**
     * 更新麦位直播间贡献值
     * @param info 用户榜单信息
     */
    abstract fun updateRankData(info: FindYouMission.UserReceiveScoreInfo)

    /**
     * 更新进房类型
     */
    abstract fun updateSeatType(type: BusinessType)

    /**
     * 更新麦序的麦礼数值
     */
    abstract fun setGiftValue(value : Long?)
    
    /**
     * 是否显示麦位模糊背景
     */
    abstract fun visibleBlurBg(visible : Int, blurBgUri: String? = "")

    /**
     * Each callback gets the seat's user, which may be null because updateData takes null for an
     * empty seat.
     */
    interface OnSeatClickListener {
        fun onSeatClick(info: GirgirUser.UserInfo?)
        fun onAccostClick(info: GirgirUser.UserInfo?)
        fun onGiftClick(info: GirgirUser.UserInfo?)
    }
}
