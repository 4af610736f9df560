/*
 * Shows one room seat: a video container the caller fills, a placeholder when the seat is empty,
 * the user's name and avatar, mic and network badges, a blurred avatar background, a gift-score
 * counter and an accost button. updateData is the main entry point. It stores the user, switches
 * between the placeholder and the occupied views, loads the frame, avatar and blur images, then
 * calls initAcoostUI, which fetches the chat-session state once per uid and then runs
 * updateAcoostUI. updateSeatStatus branches on the stored userInfo, so it gives the right result
 * only after updateData. isFirstFrameRenderCallbacked links updateFirstFrameRenderCallbacked and
 * visibleBlurBg, and loadBlurBg keeps the last URL in the view's tag to skip repeat loads.
 */
package com.duowan.voice.room.roomlink.seat

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import log.LogUtil
import auth.IdGenerator
import com.duowan.voice.room.entity.RoomAccostConfig
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout
import com.dorvarex.girgir.framework.widget.RippleView
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**

视频连麦、房间视频麦位,视频麦位显示模式，占位UI由外部直接传入

*/
class VideoSeatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SeatView(context, attrs, defStyleAttr) {

    /**
     * Stays 0 until updateSize runs; loadBlurBg passes it to the image loader as the target size,
     * so a blur loaded earlier is requested at 0.
     */
    var seatVideoWidth = 0
    var seatVideoHeight = 0
    /**
     * Set by updateFirstFrameRenderCallbacked and reset when the seat empties; while false,
     * visibleBlurBg ignores requests to hide the blur.
     */
    var isFirstFrameRenderCallbacked = false
    /**
     * Includes the seat index so log lines from several seats in one room can be told apart.
     */
    val logTag: String
        get() {
            return "SeatView[$index]"
        }

    /**
     * Three states: null means not yet known and a lookup is needed, true or false is the cached
     * answer for the current user; updateData clears it when the uid changes.
     */
    var haveSessionWithUid: Boolean? = null

    /** The video's corner radii (8 values) when set; none given leaves the corners square. */
    @set:JvmName("setSeatRadiusArray")
    var radiusArray: FloatArray? = null
        set(value) {
            field = value
            // Applies the radii to the video container at once, so setting this after construction
            // takes effect without a relayout call.
            findViewById<RadiusFrameLayout>(R.id.fl_video)?.setRadiusArray(value)
        }

    /**
     * Passes only non-null values on; removeFollowObserve removes by this same instance, so
     * replacing it after observing would leave the old observer attached.
     */
    var followObserver: Observer<Boolean> = Observer<Boolean> {
        if (it != null) updateFollowStatus(it)
    }

    init {
        // Index and isHost are read before the layout is inflated, and the inflation must happen
        // before any findViewById below.
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.RoomSeatView, defStyleAttr, 0)
        isHost = a.getBoolean(R.styleable.RoomSeatView_isHost, false)
        index = a.getInteger(R.styleable.RoomSeatView_index, 0)
        LayoutInflater.from(context).inflate(R.layout.layout_room_seat_video, this)

        a.also {
            if (it.getBoolean(R.styleable.RoomSeatView_leftDivider, false)) {
                findViewById<View>(R.id.divider_left).visibility = View.VISIBLE
            }
            if (it.getBoolean(R.styleable.RoomSeatView_rightDivider, false)) {
                findViewById<View>(R.id.divider_right).visibility = View.VISIBLE
            }
            if (it.getBoolean(R.styleable.RoomSeatView_topDivider, false)) {
                findViewById<View>(R.id.divider_top).visibility = View.VISIBLE
            }
            if (it.getBoolean(R.styleable.RoomSeatView_bottomDivider, false)) {
                findViewById<View>(R.id.divider_bottom).visibility = View.VISIBLE
            }

            // A missing shadeBg or videoBg attribute yields a null drawable, which clears that
            // view's background.
            findViewById<View>(R.id.shade).background = it.getDrawable(R.styleable.RoomSeatView_shadeBg)
            findViewById<RadiusFrameLayout>(R.id.fl_video).background = it.getDrawable(R.styleable.RoomSeatView_videoBg)
            //设置圆角
            findViewById<RadiusFrameLayout>(R.id.fl_video).setRadiusArray(radiusArray)
            // Recycled only after every attribute read; the TypedArray must not be touched after
            // this.
            it.recycle()
        }

        findViewById<TextView>(R.id.tv_subscript).setBackgroundResource(R.drawable.shape_black_60_bottom_right_rad_12)
        var nickNameFontSize = 10f
        // Live-room 5 and 7 seats get larger nicknames: index 1 gets 14sp and other indexes 12sp,
        // so a LIVE_ROOM_7 seat with index 2 gets 12sp. Every other type keeps 10sp; this runs
        // only here, so a later updateSeatType does not resize the name.
        when(seatType) {
            BusinessType.LIVE_ROOM_5,
            BusinessType.LIVE_ROOM_7 -> {
                nickNameFontSize = if (index == 1) 14f else 12f
            }
            else ->{}
        }
        findViewById<TextView>(R.id.tv_nickname).textSize = nickNameFontSize
        findViewById<TextView>(R.id.tv_seat_index)?.apply { text = "$index" }
    }

    /**
     * True only for LIVE_ROOM_5 and LIVE_ROOM_7; updateData uses it to choose the rectangle or the
     * square frame URL.
     */
    fun isLiveRoomSeat(): Boolean {
        return arrayOf(BusinessType.LIVE_ROOM_5, BusinessType.LIVE_ROOM_7).contains(seatType)
    }

    val videoLayout: FrameLayout
        get() = findViewById<RadiusFrameLayout>(R.id.fl_video)

    /**
     * Detaches followObserver from that uid's follow LiveData; nothing happens if the service or
     * the LiveData is absent.
     */
    fun removeFollowObserve(targetUid: Long) {
        ServiceHub.getService(IFollowService::class.java)?.getFollowLiveData(targetUid)
            ?.removeObserver(followObserver)
    }

    /**
     * 初始化
     */
    fun initAcoostUI(){
        // The accost button is hidden when the seat is empty, when it holds the current user, or
        // when its user's gender equals the current user's.
        val needHideAccost = userInfo == null || userInfo?.uid == IdGenerator.getCurrentUid() || userInfo?.gender ==  ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
        findViewById<LinearLayout>(R.id.ll_accost).visibility = if (needHideAccost) View.GONE else View.VISIBLE
        userInfo?.let {
            val currUid = it.uid
            // A cached answer is reused directly; otherwise the lookup runs on the IO dispatcher
            // and the UI is updated back on the main thread.
            if(haveSessionWithUid != null){
                LogUtil.info(logTag, "haveSessionWithUid${haveSessionWithUid} uid:$currUid")
                updateAcoostUI()
            }else{
                (context as FragmentActivity).lifecycleScope.launch(Dispatchers.IO){
                    // Falls back to false when the chat service is unavailable, so the cache is
                    // never left null after a lookup.
                    haveSessionWithUid = ServiceHub.getService(IIMChatService::class.java)?.haveSessionWithUid(currUid)?: false
                    withContext(Dispatchers.Main){
                        LogUtil.info(logTag, "haveSessionWithUid${haveSessionWithUid} uid:$currUid")
                        updateAcoostUI()
                    }
                }
            }
        }
    }

    override fun updateSeatIcon(iconRes: Int) {
        findViewById<ImageView>(R.id.iv_accost).setImageResource(iconRes)
    }

    /**
     * 更新打招呼礼物图标和点击事件
     */
    fun updateAcoostUI(){
        // With no config present, nothing here runs, and the gift icon and click listener keep
        // their previous state.
        val accostConfig = AppConfigV2.getValue(AppConfigKey.ROOM_ACOOST_CONIFG, RoomAccostConfig::class.java)
        accostConfig?.let {
            // Gender value 1 selects the male flag; any other gender, or no user, selects the
            // female flag.
            val accostNeedGift = if(userInfo != null && userInfo?.gender == 1) {
                it.accostNeedGiftMale
            } else{
                it.accostNeedGiftFemale
            }
            LogUtil.info(logTag, "updateAcoostUI ROOM_ACOOST_CONIFG$it accostNeedGift$accostNeedGift")
            // The gift badge shows only when the chosen flag requires a gift and
            // haveSessionWithUid.isTrue() is false.
            val showGift = accostNeedGift && !haveSessionWithUid.isTrue()
            findViewById<ImageView>(R.id.iv_accost_gift).visibility = if (showGift) View.VISIBLE else View.GONE
            val needGreet = userInfo != null
            if (needGreet) {
                // The lambda reads userInfo when clicked, so it reports whoever occupies the seat
                // then; an empty seat gets no new listener, and initAcoostUI hides the button in
                // that case.
                findViewById<LinearLayout>(R.id.ll_accost).setOnClickListener {
                    LogUtil.info(logTag, "onAccostClick userInfo$userInfo")
                    onSeatClickListener?.onAccostClick(
                        userInfo
                    )
                }
            }
        }
    }

    override fun updateData(userInfo: GirgirUser.UserInfo?, singerUid: Long?, isGamePlaying: Boolean?) {
        // While a game is playing, an occupied seat refuses another non-null user; clearing the
        // seat with null still goes through.
        if (this.userInfo != null && userInfo != null && isGamePlaying == true) {
            LogUtil.info(logTag, "Game is play. ignore normal mic seat data set.")
            return
        }

        if (userInfo == null) {
            // Emptying the seat resets the first-frame flag, so visibleBlurBg cannot hide the blur
            // until a new first frame is reported.
            isFirstFrameRenderCallbacked = false
            findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.VISIBLE
            LogUtil.info(logTag, "visibleBlurBg index${index} userInfo is null ")
            tag = 0
        }

        // Drops the cached session answer only when the uid differs; going from empty to user A
        // counts as a change, while repeated updates for A keep it.
        if (this.userInfo?.uid != userInfo?.uid) haveSessionWithUid = null
        this.userInfo = userInfo
        LogUtil.info(logTag, "updateData index $index userInfo=\n$userInfo")

        findViewById<ImageView>(R.id.iv_room_default)?.apply { visibility = if (userInfo == null) VISIBLE else GONE }
        findViewById<TextView>(R.id.tv_default)?.apply { visibility = if (userInfo == null) VISIBLE else GONE }
        findViewById<TextView>(R.id.tv_default_tips)?.apply { visibility = if (userInfo == null) VISIBLE else GONE }

        findViewById<LinearLayout>(R.id.ll_userInfo).apply { visibility = if (userInfo == null) GONE else VISIBLE }

        findViewById<View>(R.id.shade).apply { visibility = if (userInfo == null) GONE else VISIBLE }

        // Gender 0 gets the female number background; any other gender and an empty seat get the
        // male one.
        findViewById<TextView>(R.id.tv_seat_index).apply {
            setBackgroundResource(
                if (userInfo != null && userInfo.gender == 0) R.drawable.bg_seat_num_female else R.drawable.bg_seat_num_male
            )
        }
        LogUtil.info(logTag,"tv_subscript seatType$seatType index$index")
        // The subscript is reset to its default style and hidden on every update.
        findViewById<TextView>(R.id.tv_subscript).setBackgroundResource(R.drawable.shape_black_60_bottom_right_rad_12)
        findViewById<TextView>(R.id.tv_subscript).setTextColor(resources.getColor(R.color.text_8_ffffff))
        findViewById<TextView>(R.id.tv_subscript).visibility = View.GONE

        findViewById<TextView>(R.id.tv_gift_rank_num).apply { visibility = if (userInfo == null) GONE else VISIBLE }
        findViewById<LinearLayout>(R.id.ll_gift_rank).apply { visibility = if (userInfo == null) GONE else VISIBLE }

        if (userInfo != null) {
            // The view tag holds the uid while the seat is occupied and 0 when it is empty.
            tag = userInfo.uid

            // An empty string, chosen when there are no frames, makes updateVideoFrame hide the
            // frame; otherwise the first frame's rectangle URL is used for live-room seats and its
            // square URL for the rest.
            val videoFramUrl = when {
                userInfo.videoFrames.isNullOrEmpty() -> ""
                isLiveRoomSeat() -> userInfo.videoFrames?.get(0)?.rectangleUrl
                else           -> userInfo.videoFrames?.get(0)?.squareUrl
            }
            updateVideoFrame(videoFramUrl)

            //nickname
            findViewById<TextView>(R.id.tv_nickname).text = userInfo.nickName

            // 头像
            findViewById<AvatarView>(R.id.av_avatar).apply {
                // The avatar frame is the first entry's URL, or an empty string when there is none
                // or its URL is null.
                updateAvatarAndFrameUrl(userInfo.avatarUrl,
                    if (userInfo.avatarFrames.isNullOrEmpty()) "" else userInfo.avatarFrames[0]?.frameUrl
                        ?: "")
            }
            findViewById<AvatarView>(R.id.av_avatar).updateMedalResId(R.drawable.ic_mic_close_b)
        }
        //模糊背景
        loadBlurBg(userInfo?.avatarUrl)
        // These lambdas capture the userInfo parameter, so a click reports the user from this
        // update.
        findViewById<ImageView>(R.id.iv_gift)?.setOnClickListener { onSeatClickListener?.onGiftClick(userInfo) }
        findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener { onSeatClickListener?.onSeatClick(userInfo) }
        if (userInfo != null) {
            IdGenerator.getCurrentUid()
        } else {
            // An empty seat shows a score of 0 and hides the avatar, frame, ripple, blur and
            // medal.
            setGiftValue(0)
            findViewById<AvatarView>(R.id.av_avatar).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_video_frame).visibility = View.GONE
            findViewById<RippleView>(R.id.rippleView).visibility = View.GONE
            LogUtil.info(logTag, "gone blur bg no user info index$index")
            findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.GONE
            findViewById<AvatarView>(R.id.av_avatar)
                .getMedalView().visibility = View.GONE
        }
        //查询是否有会话
        initAcoostUI()
    }

    override fun updateDefaultUI(isLinkingEmpty: Boolean?, defaultText: String, defaultSubText: String, defaultIconRes: Int){
        // Sets only placeholder content; whether these views show is decided by updateData.
        findViewById<TextView>(R.id.tv_default)?.apply {
            text = defaultText
        }
        findViewById<TextView>(R.id.tv_default)?.apply {
            background = this@VideoSeatView.context?.getDrawable(R.color.transparent)
        }
        findViewById<TextView>(R.id.tv_default)?.apply {
            // Parsed as an ARGB hex string.
            setTextColor(Color.parseColor("#B3FFFFFF"))
        }
        // A resource id of 0 keeps the current placeholder icon.
        if(defaultIconRes != 0){
            findViewById<ImageView>(R.id.iv_room_default)?.apply {
                setImageResource(defaultIconRes)
            }
        }
        findViewById<TextView>(R.id.tv_default_tips)?.apply {
            text = defaultSubText
        }
        findViewById<TextView>(R.id.tv_default_tips)?.apply {
            // The subtext shows only when it is non-blank, the seat is empty and isLinkingEmpty is
            // not true; null counts as not true.
            visibility = if (defaultSubText.isNotBlank() && userInfo == null && isLinkingEmpty != true) VISIBLE else GONE
        }
    }

    override fun updateFirstFrameRenderCallbacked(isFirstFrameRenderCallbacked: Boolean) {
        // Once the first video frame has rendered, the blur is hidden and the flag lets later
        // visibleBlurBg hide requests take effect.
        this.isFirstFrameRenderCallbacked = isFirstFrameRenderCallbacked
        LogUtil.info(logTag, "gone blur bg no first frame index$index")
        findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.GONE
    }

    fun updateFollowStatus(isFollow: Boolean?) {
        if (isFollow != true) {
            val currentUid = IdGenerator.getCurrentUid()
            val user = userInfo
            if (!(user != null && currentUid == user.uid)) {
                userInfo?.gender == ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
            }
        }
    }

    override fun updateRankData(rankData: FindYouMission.UserReceiveScoreInfo) {
        LogUtil.info(logTag, "updateRankData:$rankData")
        // The displayed gift value is the mission's receiveScore.
        setGiftValue(rankData.receiveScore)
    }

    /**
     * 更新麦位状态：上麦/关麦/禁麦
     */
    override fun updateSeatStatus(
        seatIndex: Int, isVideoOpen: Boolean, isMicOpen: Boolean, audioControlStatus: Int?
    ) {
        LogUtil.info(
            logTag,
            "updateSeatStatus index$index isVideoOpen = $isVideoOpen, isMicOpen = $isMicOpen audioControlStatus$audioControlStatus"
        )

        if (userInfo != null) {
            // With video on, the container shows and the avatar, ripple, blur, empty background
            // and medal are hidden. With video off, the container goes INVISIBLE so it keeps its
            // layout space, the avatar and blur return, and the medal and ripple follow the mic
            // state.
            if (isVideoOpen) {
                findViewById<RadiusFrameLayout>(R.id.fl_video).apply { visibility = View.VISIBLE }
                findViewById<AvatarView>(R.id.av_avatar).visibility = View.GONE
                findViewById<RippleView>(R.id.rippleView).visibility = View.GONE
                LogUtil.info(logTag, "gone blur bg video open index$index $this")
                findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.GONE
                findViewById<View>(R.id.video_empty_bg)?.visibility = View.GONE
                findViewById<AvatarView>(R.id.av_avatar)
                    .getMedalView().visibility = View.GONE
            } else {
                findViewById<RadiusFrameLayout>(R.id.fl_video).apply { visibility = View.INVISIBLE }
                findViewById<AvatarView>(R.id.av_avatar).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.av_avatar)
                    .getMedalView().visibility = if (isMicOpen) View.GONE else View.VISIBLE
                if (!isMicOpen) {
                    findViewById<RippleView>(R.id.rippleView).visibility = View.GONE
                }
                LogUtil.info(logTag, "gone blur bg video close index$index $this")
                findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.VISIBLE
            }

            // An audioControlStatus of 1 always shows the ban icon, even when the mic is open;
            // null or any other value shows the closed-mic icon only when the mic is closed.
            if (audioControlStatus == null || audioControlStatus != 1) {
                if (!isMicOpen) {
                    findViewById<ImageView>(R.id.iv_mic_close_w).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_mic_close_w).setImageResource(R.drawable.ic_mic_close_b)
                } else {
                    findViewById<ImageView>(R.id.iv_mic_close_w).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.iv_mic_close_w).setImageResource(R.drawable.icon_room_anchor_ban_mic)
                findViewById<ImageView>(R.id.iv_mic_close_w).visibility = View.VISIBLE
            }
        } else {
            // An empty seat shows the empty background and hides the avatar, blur, medal and both
            // status badges.
            findViewById<View>(R.id.video_empty_bg)?.visibility = View.VISIBLE
            findViewById<AvatarView>(R.id.av_avatar).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.GONE
            findViewById<AvatarView>(R.id.av_avatar)
                .getMedalView().visibility = View.GONE
            findViewById<ImageView>(R.id.iv_mic_close_w).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_net_close).visibility = View.GONE
        }
    }


    override fun updateSingingStatus(isVolumeEffectOpen: Boolean, seatMode: Long) {
        // Singing state is not displayed by this seat, so the call returns at once.
        return
    }


    override fun updateSize(seatVideoWidth: Int, seatVideoHeight: Int) {
        // Stored for loadBlurBg; the video, blur and frame views all get the same size.
        this.seatVideoWidth = seatVideoWidth
        this.seatVideoHeight = seatVideoHeight
        ViewLayoutUtils.setSize(findViewById<RadiusFrameLayout>(R.id.fl_video), seatVideoWidth, seatVideoHeight)
        ViewLayoutUtils.setSize(findViewById<ImageView>(R.id.iv_blur_bg), seatVideoWidth, seatVideoHeight)
        ViewLayoutUtils.setSize(findViewById<ImageView>(R.id.iv_video_frame), seatVideoWidth, seatVideoHeight)
        findViewById<View>(R.id.video_empty_bg)?.setBackgroundResource(R.color.bg_182_4c000000)
    }


    override fun updateVideoFrame(frameUrl: String?) {
        // A non-empty URL shows and loads the frame and sets 2dp margins on the user-info row; a
        // null or empty URL hides the frame and sets the margins to 0.
        findViewById<ImageView>(R.id.iv_video_frame).visibility =
            if (TextUtils.isEmpty(frameUrl)) View.GONE else View.VISIBLE
        if (!TextUtils.isEmpty(frameUrl)) {
            ViewLayoutUtils.setUniformMargins(findViewById<LinearLayout>(R.id.ll_userInfo), ScreenUtils.dip2px(2))
            GlideUtilsKt.loadImage(findViewById<ImageView>(R.id.iv_video_frame), frameUrl)
        } else {
            ViewLayoutUtils.setUniformMargins(findViewById<LinearLayout>(R.id.ll_userInfo), ScreenUtils.dip2px(0))
        }
    }

    override fun updateVolumeStatus(isVolumeEffectOpen: Boolean) {
        // The ripple shows only when the volume effect is on and the avatar is visible, that is,
        // when video is closed; with video open it stays hidden.
        findViewById<RippleView>(R.id.rippleView)
            .setVisibilityWithDelayMiss(if (isVolumeEffectOpen && findViewById<AvatarView>(R.id.av_avatar)
                .visibility == View.VISIBLE) View.VISIBLE else View.GONE)
    }


    override fun updateWeakNetWorkStatus(isWeakNetWork: Boolean) {
        LogUtil.info(logTag, "updateWeakNetWorkStatus$isWeakNetWork")
        // Shows the network badge only while the connection is reported weak.
        findViewById<ImageView>(R.id.iv_net_close).apply {
            visibility = if (isWeakNetWork) VISIBLE else GONE
        }
    }

    override fun visibleBlurBg(visibility: Int, url: String?) {
        // A VISIBLE request always shows the blur and loads the URL; any other value hides it only
        // after the first frame has rendered, and is ignored before that.
        if (visibility == View.VISIBLE) {
            LogUtil.info(logTag, "visibleBlurBg VISIBLE $this")
            findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.VISIBLE
            loadBlurBg(url)
        } else if (isFirstFrameRenderCallbacked) {
            findViewById<ImageView>(R.id.iv_blur_bg).visibility = View.GONE
        }
    }

    fun loadBlurBg(url: String?) {
        val view = findViewById<ImageView>(R.id.iv_blur_bg)
        // The tag, keyed by the view's id, holds the last loaded URL, so a second call with the
        // same avatar URL returns before any image load; a null or empty URL returns and leaves
        // the current image and tag in place.
        if (view.getTag(view.id) != null && view.getTag(view.id) == url) return
        if (TextUtils.isEmpty(url)) return
        LogUtil.info(logTag, "loadBlurBg${view.id} url:$url")
        view.setTag(view.id, url)
        // The URL is non-empty here, so the fallback to an empty string is never used.
        GlideUtilsKt.loadHeadImage(view, url ?: "", seatVideoWidth)
    }

    override fun updateSeatType(seatType: BusinessType) {
        // Stored in the superclass, where isLiveRoomSeat reads it when updateData picks a frame
        // URL.
        super.seatType = seatType
    }

    override fun setGiftValue(value: Long?) {
        // A null value is shown as 0.
        findViewById<TextView>(R.id.tv_gift_rank_num).text = if (value != null) "$value" else "0"
    }

    override fun updateAvatarFrame(avatarFrame: String?, loops: Int?) {
        // A null loop count is passed on as 0.
        findViewById<AvatarView>(R.id.av_avatar).updateAvatarFrameUrl(avatarFrame, loops ?: 0)
    }
}
