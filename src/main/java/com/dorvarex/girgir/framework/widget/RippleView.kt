package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Rings spreading from the centre while a seat's user speaks. Shown at once; a hide waits
 * [HIDE_DELAY_MS] so that short pauses in speech do not make it flicker.
 */
class RippleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.WHITE
    }
    private var phase = 0f
    private val hideRunnable = Runnable { visibility = GONE }

    fun setVisibilityWithDelayMiss(target: Int) {
        removeCallbacks(hideRunnable)
        if (target == VISIBLE) {
            visibility = VISIBLE
        } else if (visibility == VISIBLE) {
            postDelayed(hideRunnable, HIDE_DELAY_MS)
        } else {
            visibility = target
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val max = minOf(width, height) / 2f
        if (max <= 0f) return
        for (i in 0 until RINGS) {
            val f = (phase + i.toFloat() / RINGS) % 1f
            paint.alpha = ((1f - f) * 255).toInt()
            canvas.drawCircle(width / 2f, height / 2f, max * (0.6f + 0.4f * f), paint)
        }
        phase = (phase + 0.02f) % 1f
        if (visibility == VISIBLE) postInvalidateOnAnimation()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val RINGS = 3
        const val HIDE_DELAY_MS = 500L
    }
}
