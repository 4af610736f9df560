/*
 * A horizontal row showing one gift broadcast: sender and receiver names, the gift icon and its
 * count. setStreamLightData and playCombo both restart one pending hide, so the row stays while
 * gifts keep coming. When the timer fires, the hide listener is told, alpha fades to zero, and at
 * the end the view goes invisible and the listener is told again. A new entry cancels a running
 * fade and restores full opacity.
 */
package com.dorvarex.girgir.revenue.streamlight.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.revenue.streamlight.bean.StreamLightCombo
import com.dorvarex.girgir.revenue.streamlight.bean.StreamLightEntry
import tv.athena.util.common.SizeUtils

/**
 * One stream light: "sender → receiver", the gift and its count. It stays [SHOW_MILLIS] after the
 * last gift or combo, then fades out; the hide listener hears the start and the end of the fade.
 */
class StreamLightItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnHideListener {
        fun onStreamHide()
        fun onStreamStartHide()
    }

    interface OnBombListener {
        fun onBomb(giftDrawable: ImageView?)
    }

    private val names = TextView(context)
    private val giftView = ImageView(context)
    private val countView = TextView(context)
    private var hideListener: OnHideListener? = null
    private var bombListener: OnBombListener? = null
    /**
     * Being a single Runnable instance lets removeCallbacks in restartHideTimer find and drop the
     * pending hide.
     */
    private val hideAction = Runnable { startHide() }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#99FF6959"))
        names.setTextColor(Color.WHITE)
        countView.setTextColor(Color.YELLOW)
        val size = SizeUtils.dp2px(36f)
        addView(names)
        addView(giftView, LayoutParams(size, size))
        addView(countView)
    }

    fun setHideListener(listener: OnHideListener?) {
        hideListener = listener
    }

    fun setBombListener(listener: OnBombListener?) {
        bombListener = listener
    }

    /** Shows [entry]'s gift; the bombs fly from its icon. */
    fun setStreamLightData(entry: StreamLightEntry) {
        val gift = entry.gift
        names.text = "${gift.sendernickname} → ${gift.recvernickname}"
        // A gift without giftInfo keeps the previous icon, and a null prefix or icon is joined as
        // empty text.
        gift.giftInfo?.let { GlideUtilsKt.loadImage(giftView, "${it.urlPrefix ?: ""}${it.staticIcon ?: ""}") }
        countView.text = "x${gift.count}"
        // Cancelling here also drops the fade's end action, so a fade left over from the last gift
        // does not hide this new one.
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
        // The bomb listener gets the icon view each time new data is set, while the image may
        // still be loading.
        bombListener?.onBomb(giftView)
        restartHideTimer()
    }

    fun playCombo(combo: StreamLightCombo) {
        // Only the count changes; the names and icon stay from the last entry.
        countView.text = "x${combo.count}"
        restartHideTimer()
    }

    private fun restartHideTimer() {
        removeCallbacks(hideAction)
        // E.g. a combo 2 s after a gift moves the fade start from 3 s to 5 s after the gift.
        postDelayed(hideAction, SHOW_MILLIS)
    }

    private fun startHide() {
        hideListener?.onStreamStartHide()
        animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction {
            // INVISIBLE keeps the row's space in the layout.
            visibility = INVISIBLE
            hideListener?.onStreamHide()
        }.start()
    }

    companion object {
        private const val SHOW_MILLIS = 3000L
        private const val FADE_MILLIS = 300L
    }
}
