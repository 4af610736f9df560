/*
 * On each draw, the image is clipped to a circle centred in the view, and then a stroked ring is
 * drawn over the edge. The ring is skipped while its colour is transparent, which is the start
 * value. Both setters invalidate so the change shows on the next draw.
 */
package com.dorvarex.girgir.framework.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image shown in a circle, with a ring of [setBorderColor] around it. */
open class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.TRANSPARENT
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    fun setBorderWidth(widthPx: Float) {
        borderPaint.strokeWidth = widthPx
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius comes from the shorter side: a 100x60 view gives a circle of radius 30, and
        // the longer side is cut off.
        val radius = width.coerceAtMost(height) / 2f
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW)
        // save/restore keeps the clip from also cutting the ring drawn after it.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
        if (borderPaint.color != Color.TRANSPARENT) {
            // The ring is inset by half its stroke so it lies fully inside the circle: with a 4 px
            // stroke and radius 30, it is drawn at 28 and spans 26 to 30.
            canvas.drawCircle(width / 2f, height / 2f, radius - borderPaint.strokeWidth / 2, borderPaint)
        }
    }
}
