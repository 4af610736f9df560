package com.dorvarex.girgir.video.living.seat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.framework.widget.AvatarView
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirUser
import com.jxinsurance.tcqianshou.R

/**
 * One seat of the blind-date room: its user (avatar and nickname, or its number while empty), the
 * user's mic (muted mark), speaking ring, weak-network mark, received score and guardian.
 */
open class SeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** The seat's 1-based position; position 1 is the host's seat. */
    var index = 0
        set(value) {
            field = value
            if (userInfo == null) showEmpty()
        }

    /** The user on the seat, null while it is empty. */
    var userInfo: GirgirUser.UserInfo? = null
        private set

    var isFirstFrameRenderCallbacked = false
        private set

    private val hideSpeaking = Runnable { findViewById<View>(R.id.v_seat_speaking).visibility = View.GONE }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_blinddate_seat, this)
    }

    fun isHost(): Boolean = index == 1

    /**
     * Puts userInfo on the seat (null empties it). While a mic-seat game is playing, a seated user
     * is not replaced by another one; emptying or filling the seat still goes through.
     */
    open fun updateData(userInfo: GirgirUser.UserInfo?, lifecycleOwner: LifecycleOwner?, hatGamePlaying: Boolean? = false) {
        if (this.userInfo != null && userInfo != null && this.userInfo?.uid != userInfo.uid && hatGamePlaying == true) return
        this.userInfo = userInfo
        if (userInfo == null) {
            showEmpty()
            updateSeatStatus(false, false, 0)
            updateVolumeStatus(false)
            updateWeakNetWorkStatus(false)
            setGuardianUserInfo(null)
            findViewById<TextView>(R.id.tv_seat_score).visibility = View.GONE
            isFirstFrameRenderCallbacked = false
            return
        }
        findViewById<AvatarView>(R.id.av_seat_avatar).apply {
            visibility = View.VISIBLE
            updateAvatarUrl(userInfo.avatarUrl)
        }
        findViewById<TextView>(R.id.tv_seat_nickname).text = userInfo.nickName
    }

    private fun showEmpty() {
        findViewById<AvatarView>(R.id.av_seat_avatar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_seat_nickname).text =
            if (isHost()) context.getString(R.string.bdseat_host) else context.getString(R.string.bdseat_empty, index)
    }

    /**
     * The seat user's media: video shows when videoOpen; the muted mark shows when the audio is
     * closed or the host has muted the seat (audioControlStatus 1).
     */
    open fun updateSeatStatus(videoOpen: Boolean, audioOpen: Boolean, audioControlStatus: Int) {
        val muted = userInfo != null && (!audioOpen || audioControlStatus == 1)
        findViewById<View>(R.id.iv_seat_mic_off).visibility = if (muted) View.VISIBLE else View.GONE
        if (muted) updateVolumeStatus(false)
    }

    /** Shows the speaking ring for a moment; each volume report while speaking keeps it on. */
    fun updateVolumeStatus(isSpeaking: Boolean) {
        removeCallbacks(hideSpeaking)
        val ring = findViewById<View>(R.id.v_seat_speaking)
        if (isSpeaking && userInfo != null) {
            ring.visibility = View.VISIBLE
            postDelayed(hideSpeaking, 1200)
        } else {
            ring.visibility = View.GONE
        }
    }

    fun updateWeakNetWorkStatus(isWeak: Boolean) {
        findViewById<View>(R.id.tv_seat_weak_network).visibility = if (isWeak && userInfo != null) View.VISIBLE else View.GONE
    }

    /** The score the seat's user received in this room. */
    fun updateRankData(info: FindYouMission.UserReceiveScoreInfo) {
        if (info.uid != userInfo?.uid) return
        findViewById<TextView>(R.id.tv_seat_score).apply {
            text = info.receiveScore.toString()
            visibility = View.VISIBLE
        }
    }

    /** The seat user's guardian; none (or uid 0) hides it. */
    fun setGuardianUserInfo(guardian: GirgirUser.UserXDSHInfo?) {
        findViewById<AvatarView>(R.id.av_seat_guardian).apply {
            visibility = if (guardian != null && guardian.uid != 0L) View.VISIBLE else View.GONE
            if (guardian != null) updateAvatarUrl(guardian.avatarUrl)
        }
    }

    /** The blurred cover a seat shows while its user has the app in the background. */
    fun visibleBlurBg(visible: Int) {
        findViewById<View>(R.id.v_seat_blur).visibility = visible
    }

    /** Whether the seat's video has drawn its first frame (the avatar then gives way to it). */
    open fun updateFirstFrameRenderCallbacked(isCallback: Boolean) {
        isFirstFrameRenderCallbacked = isCallback
    }

    /** The mark a seat shows while a mic-seat game is played. */
    fun updateGamingStatus(playing: Boolean) {
        findViewById<View>(R.id.tv_seat_gaming).visibility = if (playing && userInfo != null) View.VISIBLE else View.GONE
    }
}
