/*
 * Profile-edit card for the voice signature, showing either a record prompt or a play area with
 * the clip's duration. updateAudio picks the style from the first voice card and stores it in
 * targetAudio. That field is later read by the play-area click and by the review check in
 * updateAudioReviewingTipView, which also suppresses the embedded task tip. initViews wires the
 * clicks on each attach. playTargetAudio either pauses the media service's current playback or
 * starts a new one, then drives the SVGA animation and a countdown label from the listener
 * callbacks. isAudioPrepared is shared state that changes when the animation starts on later
 * plays.
 */
package com.dorvarex.girgir.edit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.edit.ProfileEditActivity
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.voicecard.VoiceCardActivity
import com.opensource.svgaplayer.SVGAImageView
import axis.ServiceHub
import log.LogUtil
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener as AudioPlayerListener
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class ProfileEditAudioSig @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : FrameLayout(context, attr) {

    /**
     * Set only by updateAudio. While it is null, tapping the play area does nothing and the review
     * check gives false.
     */
    var targetAudio: GirgirUser.MultiMedia? = null
    /**
     * Becomes true on the first prepared callback and is never reset, so later plays start the
     * animation at once instead of waiting for prepared.
     */
    private var isAudioPrepared = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_profile_edit_audio_sig, this)
        // The embedded tip starts observing mission progress for this type as soon as the card is
        // inflated.
        findViewById<InformationTaskTipView>(R.id.audio_sig_task_info)
            .init(missionType = 39)
    }

    companion object {
        val TAG = "ProfileEditAudioSig"
    }

    /**
     * Views are wired on every attach, not in init.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initViews()
    }

    /**
     * An empty array shows the record prompt. Otherwise the first element becomes targetAudio and
     * the play style is shown.
     */
    fun updateAudio(voiceCards: Array<GirgirUser.MultiMedia>) {
        if (voiceCards.isNotEmpty()) {
            targetAudio = voiceCards.firstOrNull()
            if (targetAudio == null) {
                LogUtil.info(TAG, "updateAudio with first null audio, ignored.")
                return
            }
            showAudioStyle()
        } else {
            showNoAudioStyle()
        }
    }

    /**
     * @param auditAudioUrlList 审核中的音频地址列表，当前音频地址在列表中时显示审核中
     * @param forceShow 强制显示审核中
     */
    fun updateAudioReviewingTipView(
        auditAudioUrlList: List<String>,
        forceShow: Boolean = false
    ) {
        // The elvis operator binds tighter than &&, so a null or empty URL gives false unless
        // forceShow is set. For example, standardUrl "a.mp3" with a list containing "a.mp3" gives
        // true.
        val showReviewingTip = forceShow || targetAudio?.standardUrl.run {
            this?.isNotEmpty() ?: false && auditAudioUrlList.contains(this)
        }
        findViewById<TextView>(R.id.tv_audio_review_tip).visibility = if (showReviewingTip) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Hides the tip at once. Storing the flag below also keeps later mission updates from
        // showing it again.
        if (showReviewingTip) {
            findViewById<InformationTaskTipView>(R.id.audio_sig_task_info).hide()
        }
        findViewById<InformationTaskTipView>(R.id.audio_sig_task_info).showReviewingTip =
            showReviewingTip
    }

    /**
     * Resets the SVGA view to the static icon, then binds the record button to VoiceCardActivity
     * and the play area to playTargetAudio for the current targetAudio.
     */
    fun initViews() {
        findViewById<SVGAImageView>(R.id.audio_play_svga).setImageResource(R.drawable.icon_audio_sig)
        ClickUtils.setClickListener(findViewById<TextView>(R.id.profile_edit_audio_sig_go_record)) {
            VoiceCardActivity.start(context)
        }
        ClickUtils.setClickListener(findViewById<LinearLayoutCompat>(R.id.audio_play_area)) {
            targetAudio?.let {
                playTargetAudio(it)
            }
        }
    }

    /**
     * The remote SVGA plays on the same view that stopAudioAnimation resets to the static icon.
     */
    fun playIntroAnimation() {
        findViewById<SVGAImageView>(R.id.audio_play_svga)?.let {
            SvgaUtil.playSvgaFromRemote(it, "profile_edit_audio_sig.svga")
        }
    }

    fun showNoAudioStyle() {
        LogUtil.info(TAG, "performNoAudioStyle")
        (findViewById<TextView>(R.id.profile_edit_audio_sig_explain)).show()
        findViewById<TextView>(R.id.profile_edit_audio_sig_title).text =
            ResourceUtils.getString(R.string.profile_edit_record_audio_sig)
        (findViewById<LinearLayoutCompat>(R.id.audio_play_area)).hide()
        findViewById<TextView>(R.id.profile_edit_audio_sig_go_record).text =
            ResourceUtils.getString(R.string.profile_edit_go_record)
    }

    fun showAudioStyle() {
        LogUtil.info(TAG, "performAudioStyle")
        (findViewById<TextView>(R.id.profile_edit_audio_sig_explain)).hide()
        findViewById<TextView>(R.id.profile_edit_audio_sig_title).text =
            ResourceUtils.getString(R.string.profile_edit_audio_sig)
        (findViewById<LinearLayoutCompat>(R.id.audio_play_area)).show()
        findViewById<TextView>(R.id.profile_edit_audio_sig_go_record).text =
            ResourceUtils.getString(R.string.profile_edit_go_record_ag)
        // Shows the duration in seconds. For example, a duration of 12 displays "12s".
        findViewById<TextView>(R.id.audio_play_duration).text =
            "${targetAudio?.duration}s"
    }

    /**
     * The guards run in order: network, 1v1 call, then joined room. Each shows a toast and
     * returns. A missing media service returns silently. The context is cast to
     * ProfileEditActivity before that null check. A tap during playback pauses it; otherwise
     * playback starts.
     */
    fun playTargetAudio(audio: GirgirUser.MultiMedia) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function() == true) {
            ToastUtils.showShortToast("正在通话中，此功能暂无法使用")
            return
        }
        if (ServiceHub.getService(IVideoChatService::class.java)?.hasJoinRoom() == true) {
            ToastUtils.showToastRes(R.string.in_room_feature_unavailable)
            return
        }
        val mediaService = ServiceHub.getService(IMediaService::class.java)
        val activity = (context as ProfileEditActivity)
        if (mediaService == null) {
            return
        }
        // state 2: audio is playing
        if (mediaService.audioPlayerState(activity) == 2) {
            mediaService.pauseAudioPlay(
                activity
            )
            stopAudioAnimation()
            return
        }
        // After the first preparation the animation starts immediately, and prepared starts it
        // again.
        if (isAudioPrepared) {
            playIntroAnimation()
        }
        mediaService.playAudio(audio.standardUrl, activity, object : AudioPlayerListener {
            // Both cancel and complete restore the full duration label and the static icon.
            override fun onCancel() {
                findViewById<TextView>(R.id.audio_play_duration)?.text =
                    String.format("%ds", audio.duration)
                stopAudioAnimation()
            }

            override fun onComplete() {
                findViewById<TextView>(R.id.audio_play_duration)?.text =
                    String.format("%ds", audio.duration)
                stopAudioAnimation()
            }

            // curPos is subtracted directly from the duration. For example, 15 and 4 give "11s". A
            // negative result is skipped, so the label keeps its last value.
            override fun onPlayTick(curPos: Int, total: Int) {
                val leftDuration = audio.duration - curPos
                if (leftDuration >= 0) {
                    findViewById<TextView>(R.id.audio_play_duration)?.text =
                        String.format("%ds", leftDuration)
                }
            }

            override fun prepared() {
                LogUtil.info(TAG, "playVoice() prepared()")
                if (!isAudioPrepared) {
                    isAudioPrepared = true
                }
                playIntroAnimation()
            }
        })
    }

    /**
     * Uses the same static image as initViews, so an idle card looks the same after playback as
     * before it.
     */
    fun stopAudioAnimation() {
        findViewById<SVGAImageView>(R.id.audio_play_svga).stopAnimation()
        findViewById<SVGAImageView>(R.id.audio_play_svga).setImageResource(R.drawable.icon_audio_sig)
    }
}
