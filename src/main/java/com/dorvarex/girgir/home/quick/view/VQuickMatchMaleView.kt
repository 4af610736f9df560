/*
 * Drives the male variant of the quick-match button: each matching state update chooses between a
 * default icon and two avatar images, sets the label text, and reports an exposure event when the
 * label kind changes. With two or more avatars, an endlessly repeating ValueAnimator slides both
 * avatars 120dp toward the start edge. On each repeat the animator pauses, the avatar that left
 * the view moves to the end slot with the next image, and a coroutine job resumes the slide after
 * one second. onPause, onResume and viewDestroy pause, resume or tear down that animator, and
 * resetAvatars and stopAnimation restore the start margins and clear the cached avatar list.
 */
package com.dorvarex.girgir.home.quick.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.liveplay.nano.VideoMatch
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.kt.concatWith
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.quick.repo.QuickMatchRepo
import app.axis.AxisServices
import feature.Gender
import log.LogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class VQuickMatchMaleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : VQuickMatchBtnView(context, attrs, defStyleAttr, defStyleRes) {

    private val tag = "VQuickMatchMaleView".concatWith("QVM")

    /**
     * Non-null while the slide animation exists; matchingState builds it only when this is null,
     * so later state updates leave a running slide untouched.
     */
    private var valueAnimator: ValueAnimator? = null

    /**
     * Avatar URLs cached from the first state that carried any; kept until stopAnimation clears
     * them, so newer lists are ignored meanwhile.
     */
    private var avatarList: Array<String>? = null

    override val viewId: Int
        get() = R.layout.home_video_quick_match_btn_male

    /**
     * Last animated value seen, so moveAvatars can shift by the difference only; reset to 0 on
     * each repeat because the animator starts again from 0.
     */
    private var oldOffsetMargin = 0

    /**
     * Index of the next image for a recycled avatar; starts at 2 because images 0 and 1 are loaded
     * when the slide is set up.
     */
    private var nextShowAvatarPosition = 0

    /**
     * 1 普通匹配
     * 2 限时免费
     */
    private var exposure = 0

    /**
     * Set only when onPause stopped the slide, so onResume does not resume an animator that is
     * paused just for the one-second hold between slides.
     */
    private var isPause = false

    /**
     * Coroutine that ends the one-second hold; onPause cancels it so the slide does not restart in
     * the background.
     */
    private var animatorJob: Job? = null

    override fun initView() {
        super.initView()
        // Throttled so rapid taps send one event and one quick-match refresh.
        ClickUtils.throttleClick(this@VQuickMatchMaleView) {
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "510004",
                "0001",
                "1"
            )
            AxisServices.getService(IHomeService::class.java)?.refreshQuickMatch()
        }
    }

    override fun matchingState(matchState: VideoMatch.QueryIndexStateResp) {
        super.matchingState(matchState)
        val matching = QuickMatchRepo.isMatching(matchState)
        val isIn1v1 = AxisServices.getService(IVideoChatService::class.java)?.isIn1v1Function().isTrue
        LogUtil.info(
            tag,
            "matchingStateFlow:$matching $isIn1v1 isMale ${Gender.isMale()} $matchState"
        )
        if (avatarList == null && matchState.avatarList?.isNotEmpty().isTrue) {
            avatarList = matchState.avatarList
        }
        if (Gender.isMale() && avatarList?.isNotEmpty().isTrue) {
            findViewById<ImageView>(R.id.iv_default_icon).hide()
            findViewById<CircleImageView>(R.id.civ_avatar1).show()
            findViewById<CircleImageView>(R.id.civ_avatar2).show()
            // A single avatar needs no slide: resetAvatars stops any animation and also clears the
            // cached list, so the next state update reads the list again.
            if (avatarList!!.size <= 1) {
                resetAvatars()
                GlideUtilsKt.loadImage(findViewById<CircleImageView>(R.id.civ_avatar1), matchState.avatarList[0])
            } else if (valueAnimator == null) {
                GlideUtilsKt.loadImage(findViewById<CircleImageView>(R.id.civ_avatar1), matchState.avatarList[0])
                GlideUtilsKt.loadImage(findViewById<CircleImageView>(R.id.civ_avatar2), matchState.avatarList[1])
                nextShowAvatarPosition = 2
                oldOffsetMargin = 0
                // The range equals the 120dp gap between the start margins (8dp and 128dp), so one
                // pass moves the second avatar into the first one's place while the first goes to
                // about -112dp.
                valueAnimator = ValueAnimator.ofInt(0, ScreenUtils.dip2px(120)).apply {
                    duration = 500
                    startDelay = 1000
                    addUpdateListener {
                        val newOffsetMargin = it.animatedValue as Int
                        moveAvatars(newOffsetMargin)
                    }
                    repeatCount = ValueAnimator.INFINITE
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationRepeat(animation: Animator?) {
                            LogUtil.debug(tag, "onAnimationRepeat")
                            // Pausing here holds the avatars still; loadNextAvatar then sends
                            // whichever avatar passed the start edge back to 128dp with a new
                            // image.
                            valueAnimator?.pause()
                            findViewById<CircleImageView>(R.id.civ_avatar1).loadNextAvatar()
                            findViewById<CircleImageView>(R.id.civ_avatar2).loadNextAvatar()
                            oldOffsetMargin = 0
                            // hold the avatars still for a second before the next slide
                            animatorJob = scope?.launch {
                                delay(1000)
                                valueAnimator?.resume()
                            }
                        }
                    })
                    start()
                }
            }
        } else {
            resetAvatars()
            findViewById<ImageView>(R.id.iv_default_icon).show()
            findViewById<CircleImageView>(R.id.civ_avatar1).hide()
            findViewById<CircleImageView>(R.id.civ_avatar2).hide()
        }

        // exposure returns to 0 while matching, so the next non-matching label reports its event
        // again.
        findViewById<TextView>(R.id.tv_male_matching).text = if (matching && !isIn1v1) {
            exposure = 0
            context.getString(R.string.home_video_quick_matching)
        } else {
            if (matchState.hasFreeTime.isTrue) {
                // The event fires only when the label kind changes, not on every state update.
                if (exposure != 2) {
                    exposure = 2
                    AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "57014",
                        "0001",
                        "$exposure"
                    )
                }
                context.getString(R.string.home_video_quick_free_match)
            } else {
                if (exposure != 1) {
                    exposure = 1
                    AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "57014",
                        "0001",
                        "$exposure"
                    )
                }
                context.getString(R.string.home_video_quick_match_male_text)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        valueAnimator?.let {
            // Already paused means the slide is in its one-second hold, so cancelling the job
            // keeps it from resuming while the view is paused.
            if (it.isPaused.isTrue) {
                animatorJob?.cancel()
            } else {
                it.pause()
            }
            isPause = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes only what onPause stopped; a cancelled hold therefore resumes right away,
        // without its remaining delay.
        if (valueAnimator?.isPaused.isTrue && isPause) {
            valueAnimator?.resume()
        }
        isPause = false
    }

    override fun viewDestroy() {
        // Cancelling the animator first stops update callbacks from touching views during
        // teardown.
        stopAnimation()
        super.viewDestroy()
    }


    fun resetAvatars() {
        stopAnimation()
        // Start slots: the first avatar at 8dp, the second 120dp further along, matching one
        // animation pass.
        findViewById<CircleImageView>(R.id.civ_avatar1).setAvatarMargin(ScreenUtils.dip2px(8))
        findViewById<CircleImageView>(R.id.civ_avatar2).setAvatarMargin(ScreenUtils.dip2px(128))
    }

    fun stopAnimation() {
        valueAnimator?.cancel()
        valueAnimator = null
        // Clearing the cache lets the next matchingState take a fresh list and rebuild the
        // animator.
        avatarList = null
    }

    // An avatar that slid out past the start edge goes back to the end with the next image
    fun CircleImageView.loadNextAvatar() {
        val params = this.layoutParams as ConstraintLayout.LayoutParams
        val marginStart = params.marginStart
        // Only an avatar past -64dp is recycled; after a full pass the first is at about -112dp
        // and qualifies, while the other, at about 8dp, stays.
        if (marginStart < 0 && abs(marginStart) > ScreenUtils.dip2px(64)) {
            params.marginStart = ScreenUtils.dip2px(128)
            if (avatarList?.isNotEmpty().isTrue) {
                // Example with 3 URLs: position 2 loads index 2 and becomes 3; next time 3 is not
                // below the size, so it wraps to index 0 and becomes 1.
                if (avatarList!!.size > nextShowAvatarPosition) {
                    GlideUtilsKt.loadImage(this, avatarList!![nextShowAvatarPosition])
                    ++nextShowAvatarPosition
                } else {
                    GlideUtilsKt.loadImage(this, avatarList!![0])
                    nextShowAvatarPosition = 1
                }
            }
        }
        // Reassigning the params is what makes the margin change take effect in layout.
        this.layoutParams = params
    }

    fun moveAvatars(newOffsetMargin: Int) {
        // No shift while paused, so the avatars hold still during the hold between slides.
        if (valueAnimator?.isPaused.isTrue) {
            return
        }
        // Example: values 0, 30, 70 give shifts of 30 then 40, so each avatar moves 120dp in total
        // per pass.
        val changeOffset = newOffsetMargin - oldOffsetMargin
        oldOffsetMargin = newOffsetMargin
        findViewById<CircleImageView>(R.id.civ_avatar1).offsetAvatar(changeOffset)
        findViewById<CircleImageView>(R.id.civ_avatar2).offsetAvatar(changeOffset)
    }

    fun CircleImageView.setAvatarMargin(marginStart: Int) {
        val params = this.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = marginStart
        this@setAvatarMargin.layoutParams = params
    }

    // Shifts the avatar towards the start, fading it in on entry and out on exit
    fun CircleImageView.offsetAvatar(offset: Int) {
        val params = this.layoutParams as ConstraintLayout.LayoutParams
        var marginStart = params.marginStart
        marginStart -= offset
        params.marginStart = marginStart
        this.layoutParams = params
        // From 72dp down to 8dp, alpha rises from 0 to 1, e.g. 40dp gives 0.5, fading the entering
        // avatar in.
        if (marginStart in ScreenUtils.dip2px(8)..ScreenUtils.dip2px(72)) {
            this.alpha = (ScreenUtils.dip2px(72) - marginStart).toFloat() / ScreenUtils.dip2px(64)
        }
        // From 8dp down to -56dp, alpha falls from 1 to 0, e.g. -24dp gives 0.5. Outside both
        // ranges alpha keeps its last value, so a recycled avatar stays faded until it reaches
        // 72dp.
        if (marginStart >= -ScreenUtils.dip2px(56) && marginStart <= ScreenUtils.dip2px(8)) {
            this.alpha = 1 - (ScreenUtils.dip2px(8) - marginStart).toFloat() / ScreenUtils.dip2px(64)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean, tag: String) {
        super.setUserVisibleHint(isVisibleToUser, tag)
    }
}
