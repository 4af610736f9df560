/*
 * Shows one voice-room seat: the occupant's avatar and nickname, a mic-state badge drawn in the
 * avatar's medal view, and looping SVGA animations for singing and speaking. updateData stores the
 * user and switches between the occupied look and the empty placeholder. updateSingingStatus turns
 * iv_singing on or off and the nickname into a gradient label, and updateSeatStatus, updateData
 * and updateDefaultUI then read iv_singing's visibility as the shared singing state, so singing
 * outranks speaking. Most video, frame and gift callbacks inherited from SeatView do nothing here,
 * and detaching from the window stops every animation.
 */
package com.duowan.voice.room.roomlink.seat

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.ChatType
import com.duowan.voice.videochat.api.BusinessType
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.widget.AvatarView
import com.jxinsurance.tcqianshou.R
import kotlinx.android.synthetic.main.layout_seat_voice.view.*
import tv.athena.klog.api.Logger
import tv.athena.util.ContextHolder

class VoiceSeatView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SeatView(context, attrs, defStyleAttr) {

    private val TAG = "VoiceSeatView"
    var defaultText: String? = ""

    /**
     * Hides the emotion SVGA view when run; stopAllAnimations removes it from that view's message
     * queue so a pending run cannot fire after the seat is detached.
     */
    private val svgaViewVisibilityChangeRunnable = Runnable {
        emotion_svga_view?.visibility = View.GONE
    }

    init {
        context.let {
            // Both isHost and index fall back to false and 0 when the attribute is absent; index
            // later builds the empty-seat placeholder text in updateDefaultUI.
            val typedArray = it.obtainStyledAttributes(attrs, R.styleable.RoomSeatView, defStyleAttr, 0)
            isHost = typedArray.getBoolean(R.styleable.RoomSeatView_isHost, false)
            index = typedArray.getInteger(R.styleable.RoomSeatView_index, 0)
            // Inflation must happen before rl_root and the other synthetic views are touched
            // below, or they would resolve to null.
            LayoutInflater.from(context).inflate(R.layout.layout_seat_voice, this)
            typedArray.recycle()

            rl_root.setOnClickListener {
                // For an empty seat userInfo is null, so the listener receives null.
                onSeatClickListener?.onSeatClick(userInfo)
            }
        }

    }

    override fun updateSize(seatVideoWidth: Int, seatVideoHeight: Int) {
    }

    override fun updateData(userInfo: GirgirUser.UserInfo?, singerUid: Long?, isGamePlaying: Boolean?) {
        Logger.info(TAG, "updateData, userInfo = ${userInfo?.nickName}.")

        // An update is dropped only when the seat already has a user, the new user is non-null and
        // a game is playing: seat showing A plus game on plus update with B keeps A. Filling an
        // empty seat or clearing it always goes through.
        if (this.userInfo != null && userInfo != null) {
            val onlyUpdateMicState = isGamePlaying == true
            if (onlyUpdateMicState) {
                Logger.info(TAG, "Game is play. ignore normal mic seat data set.")
                return
            }
        }
        // Stored before updateSingingStatus runs, because that method requires userInfo to be
        // non-null to show the singing icon.
        this.userInfo = userInfo

        if (userInfo != null) {
            this.tag = userInfo.uid
            // A user seated while a song plays: the singing label is theirs only if they sing it.
            updateSingingStatus(singerUid == userInfo.uid, singerUid ?: 0L)

            av_avatar.visibility = View.VISIBLE
            tv_nickname?.let {
                // Re-derives the label from iv_singing's visibility, the same state
                // updateSingingStatus has just set, so text and icon agree.
                if (iv_singing?.visibility == View.VISIBLE) {
                    showSingingText(it)
                } else {
                    cancelSingingText(it)
                }

                it.invalidate()
            }

            av_avatar.updateAvatarUrl(userInfo.avatarUrl)
            iv_default.visibility = View.GONE

            av_avatar?.updateMedalSize(DensityUtil.dp2px(18), DensityUtil.dp2px(18))
        } else {
            // Tag 0 marks an empty seat; an occupied seat carries the user's uid.
            this.tag = 0

            // Reset so the next occupant starts without a first-frame callback recorded.
            isFirstFrameRenderCallbacked = false

            tv_nickname?.run {

                text = defaultText

                val paint = paint
                // Drops any singing gradient so the placeholder text draws in its normal color.
                paint.shader = null

                invalidate()
            }

            // INVISIBLE rather than GONE keeps the avatar's space in the layout while the default
            // icon shows.
            av_avatar.visibility = View.INVISIBLE

            av_avatar.getMedalView().visibility = View.GONE

            iv_default.visibility = View.VISIBLE
        }
    }

    private fun showSingingText(view: TextView) {
        Logger.info(TAG, "showSingingText")
        view.text = ContextHolder.getContext().getString(R.string.room_seat_singing)
        val paint: TextPaint = view.paint
        // Approximates the text width as textSize times character count, e.g. 14 px text of 3
        // characters gives a 42 px gradient; past that CLAMP keeps the end color.
        val width = paint.textSize * view.text.length
        val shader = LinearGradient(0f, 0f, width, 0f, Color.parseColor("#FFEF3F"), Color.parseColor("#FF5BF5"),
                Shader.TileMode.CLAMP)
        view.paint.shader = shader
        view.invalidate()
    }

    private fun cancelSingingText(view: TextView?) {
        Logger.info(TAG, "cancelSingingText")
        // With no user the text becomes null, not the placeholder; updateDefaultUI supplies the
        // placeholder separately.
        view?.text = userInfo?.nickName
        view?.paint?.shader = null
    }

    var isFirstFrameRenderCallbacked = false

    override fun updateFirstFrameRenderCallbacked(hasCalled: Boolean) {
        Logger.info(TAG, "updateFirstFrameRenderCallbacked $hasCalled")
        isFirstFrameRenderCallbacked = hasCalled
    }

    override fun updateSingingStatus(isSinging: Boolean, singerUid: Long) {
        Logger.info(TAG, "updateSingingStatus $isSinging")

        // The singing icon needs both the singing flag and an occupant; an empty seat never shows
        // it.
        iv_singing.visibility = if (isSinging && userInfo != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (isSinging && userInfo != null) {
            tv_nickname?.run {
                showSingingText(this)
            }

            // Speaking is stopped first so only the higher-priority singing animation is visible.
            stopSpeakingAnimation()
            playSingingAnimation()
        } else {
            tv_nickname?.run {
                cancelSingingText(this)
            }

            iv_singing?.stopAnimation(true)
        }
    }

    /**
     * 播放唱歌动画
     */
    private fun playSingingAnimation() {
        Logger.info(TAG, "playSingingAnimation")
        iv_singing?.run {
            // A running animation is stopped so each call restarts singing from the beginning.
            if (this.isAnimating) {
                this.stopAnimation(true)
            }

            // Clears any callback left from an earlier play before starting the loop again.
            this.setCallback(null)
            this.visibility = View.VISIBLE
            this.loops = 0
            SvgaUtil.playSvga(this, "mic_ktv_singing.svga")
        }
    }

    /**
     * Only logs; in this view the speaking animation is driven by updateSeatStatus, not by volume.
     */
    override fun updateVolumeStatus(isSpeaking: Boolean) {
        Logger.info(TAG, "updateVolumeStatus $isSpeaking")
    }

    override fun updateSeatStatus(seatIndex: Int, isVideoOpen: Boolean, isMicOpen: Boolean, audioControlStatus: Int?) {
        // Only status 1 counts as the anchor ban; null or any other value is treated as not
        // banned.
        val banMicByAnchor = audioControlStatus == 1

        // The badge is hidden only when the mic is open and not banned; when both the ban and
        // mic-off hold, the ban icon wins because it is checked first.
        val iconShow = if (!banMicByAnchor && isMicOpen) View.GONE else View.VISIBLE
        av_avatar.getMedalView().visibility = iconShow

        Logger.info(TAG, "updateSeatStatus, banMicByAnchor = $banMicByAnchor, iconShow = $iconShow, isMicOpen = $isMicOpen")

        if (banMicByAnchor) {
            av_avatar.updateMedalResId(R.drawable.ico_voice_chatroom_allfobid)
        } else if (!isMicOpen) {
            av_avatar.updateMedalResId(R.drawable.ic_room_mic_off)
        }

        // 没有人就不播放说话动画
        if (userInfo == null) {
            stopSpeakingAnimation()
            return
        }

        // 动画播放规则：
        // 1、唱歌特效优先级最高，同时存在唱歌特效和说话特效的时候 展示唱歌
        if (iv_singing != null && iv_singing.visibility == View.VISIBLE) {
            stopSpeakingAnimation()
            return
        } else {
            // 2.若处于禁麦状态不播放动画
            // 3.若处于自由禁麦状态不播放动画
            if (banMicByAnchor || !isMicOpen) {
                stopSpeakingAnimation()
                return
            } else {
                // Each updateSeatStatus call with an open mic restarts the speaking animation,
                // since playSpeakingAnimation stops a running one first.
                playSpeakingAnimation()
            }
        }
    }

    // 播放说话动画、展示
    private fun playSpeakingAnimation() {
        Logger.info(TAG, "playSpeakingAnimation")

        iv_speaking?.run {
            // Made visible before the restart so the view is shown even when it was hidden by
            // stopSpeakingAnimation.
            visibility = View.VISIBLE
            if (isAnimating) {
                stopAnimation(true)
            }

            this.setCallback(null)
            visibility = View.VISIBLE
            loops = 0

            SvgaUtil.playSvga(this, "mic_ktv_speaking.svga")
        }
    }

    private fun stopSpeakingAnimation() {
        Logger.info(TAG, "stopSpeakingAnimation")
        iv_speaking?.run {
            // Hidden as well as stopped, so a frozen last frame does not stay on screen.
            visibility = View.GONE
            this.stopAnimation(true)
        }
    }

    override fun setGiftValue(value: Long?) {
        // voice do nothing
    }

    override fun updateAvatarFrame(avatarFrame: String?, loops: Int?) {
    }

    override fun updateVideoFrame(videoFrameUrl: String?) {
        // do nothing
    }

    override fun visibleBlurBg(visible: Int, blurBgUri: String?) {
        // do nothing
    }

    override fun updateSeatType(seatType: BusinessType) {
        Logger.info(TAG, "updateSeatType $seatType")
        this.seatType = seatType
    }

    override fun updateRankData(rankData: FindYouMission.UserReceiveScoreInfo) {
        Logger.info(TAG, "updateRankData:$rankData")
        // setGiftValue is empty in this class, so rank data has no visible effect here beyond the
        // log.
        setGiftValue(rankData.receiveScore)
    }

    override fun updateWeakNetWorkStatus(isWeekNetWork: Boolean) {
        // do nothing
    }

    override fun updateDefaultUI(isLinkingEmpty: Boolean?, default: String, defaultSubText: String, defaultIconRes: Int) {
        // Rebuilt from index on every call, so the placeholder follows the seat's index as set
        // from the layout attributes.
        defaultText = "${index}号麦"

        if (iv_singing?.visibility == View.VISIBLE) {
            tv_nickname?.run {
                showSingingText(this)
            }
        } else {
            tv_nickname?.run {
                cancelSingingText(this)
            }
            // Falls back to the placeholder when the seat is empty, unlike cancelSingingText which
            // would leave null text.
            tv_nickname.text = userInfo?.nickName ?: defaultText
        }

        // The default icon is replaced even when the seat is occupied; it only shows once
        // updateData has made iv_default visible.
        iv_default.setImageResource(defaultIconRes)
    }

    private fun stopAllAnimations() {
        // Cancels the pending hide first, then stops both SVGA loops.
        emotion_svga_view?.removeCallbacks(svgaViewVisibilityChangeRunnable)
        iv_singing?.stopAnimation(true)
        iv_speaking?.stopAnimation(true)
    }

    @SuppressLint("MissingSuperCall")
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAllAnimations()
    }
}
