/*
 * Clips the image to a rounded rectangle the size of the view on every draw. Changing cornerRadius
 * invalidates, so the new radius shows at once.
 */
package com.dorvarex.girgir.framework.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image with rounded corners ([cornerRadius] pixels, 8dp unless set). */
open class RoundCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * In pixels; 8dp is 24 px at a density of 3.
     */
    var cornerRadius: Float = 8 * resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }

    private val clip = Path()
    private val rect = RectF()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on each draw from the current size, so a resized view needs no extra call.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
