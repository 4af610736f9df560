/*
 * Draws the floating mini-room window, with a name marquee and a round cover, shown through
 * FloatWindowManager. init() must run first. It inflates the layout that updateData and the scroll
 * check look up by id, and it subscribes the view to Sly, which onDetachedFromWindow undoes. The
 * window manager hands in the window layout params, which updateViewLayout then moves, and a long
 * press plays a short scale pulse. The title scrolls only when it is too wide for its slot, and
 * scrolling stops whenever the view is hidden or detached.
 */
package com.duowan.voice.room.exitminimize.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.commonresource.widget.IFloatWindowView
import com.dorvarex.girgir.framework.glide.GlideUtilsKt.loadHeadImage
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.widget.MarqueeTextView
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import tv.athena.core.sly.Sly
import tv.athena.util.common.SizeUtils
import app.log.LogFacade

class MiniRoomFloatView : LinearLayout, View.OnClickListener, IFloatWindowView {

    /**
     * Null until setWindowParam is called, and until then updateViewLayout does nothing.
     */
    private var mWindowParams: WindowManager.LayoutParams? = null

    companion object {
        private val TAG = "MiniRoomFloatView"
    }

    override fun onLongPressed() {
        playPressAnimation()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    @DebugLog
    fun init() {
        setupViews()
    }

    override fun onClick(v: View?) {}

    override fun startToRemoveFromManager() {
    }

    override fun onDetachedFromWindow() {
        // Pairs with the subscribe in setupViews, so a detached view stops getting Sly events.
        Sly.unsubscribe(this)
        findViewById<MarqueeTextView>(R.id.mini_room_name)?.stopScroll()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Stops the marquee when hidden; becoming visible again does not restart it here.
        if (visibility == GONE || visibility == INVISIBLE) {
            findViewById<MarqueeTextView>(R.id.mini_room_name)?.stopScroll()
        }
    }

    fun updateData(title: String, coverUrl: String) {
        // An empty title keeps the text already shown; a new title fires the text watcher, which
        // rechecks whether to scroll.
        if (!TextUtils.isEmpty(title)) findViewById<MarqueeTextView>(R.id.mini_room_name)?.text = title
        if (findViewById<CircleImageView>(R.id.mini_room_cover) != null) {
            if (!TextUtils.isEmpty(coverUrl)) {
                findViewById<CircleImageView>(R.id.mini_room_cover).setVisibility(View.VISIBLE)
                loadHeadImage(findViewById<CircleImageView>(R.id.mini_room_cover), coverUrl, findViewById<CircleImageView>(R.id.mini_room_cover).getMeasuredWidth())
            } else {
                LogFacade.info(TAG, "room cover is null.")
                // INVISIBLE rather than GONE, so the cover keeps its space in the layout.
                findViewById<CircleImageView>(R.id.mini_room_cover).setVisibility(View.INVISIBLE)
            }
        }
        // Resets the view's own layout params to the width and height SizeUtils reports for it
        // after the new content is set.
        layoutParams = LayoutParams(SizeUtils.getMeasuredWidth(this), SizeUtils.getMeasuredHeight(this))
    }

    override fun updateViewLayout(left: Float, top: Float) {
        mWindowParams?.let {
            // Float positions are truncated toward zero, so 12.9 becomes 12.
            it.x = left.toInt()
            it.y = top.toInt()
            FloatWindowManager.getInstance().updateWindowLayout(it)
        }
    }

    @DebugLog
    fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_room_minimize, this, true);
        setBackground(context.getResources().getDrawable(R.drawable.home_bg_mini_room_float_view));
        findViewById<MarqueeTextView>(R.id.mini_room_name).setRndDuration(3000)
        findViewById<MarqueeTextView>(R.id.mini_room_name)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                startTitleScrollIfNeeded()
            }
        })
        Sly.subscribe(this)
    }

    fun startTitleScrollIfNeeded() {
        findViewById<MarqueeTextView>(R.id.mini_room_name)?.let {
            val str = it.text.toString()
            // Scrolls only when the text's painted width reaches the slot width. For example, 180
            // px of text against a 150 px dimension scrolls, and 120 px does not.
            if (!TextUtils.isEmpty(str) && it.paint.measureText(str) >= AppContextHolder.getDimension(R.dimen.minimize_title_width)) {
                it.startScroll()
            }
        }
    }

    override fun getWindowParam(): WindowManager.LayoutParams? {
        return mWindowParams
    }

    override fun setWindowParam(params: WindowManager.LayoutParams) {
        mWindowParams = params
    }

    fun playPressAnimation() {
        LogFacade.info(TAG, "on long pressed, perform animation.")
        val animatorSet = AnimatorSet()
        // Both axes go from 1 to 1.2 and back to 1, played together over 250 ms, which gives one
        // pulse.
        val scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f)
        val scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f)
        animatorSet.duration = 250
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.playTogether(scaleXAnim, scaleYAnim)
        animatorSet.start()
    }
}
