package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose content is clipped to rounded corners: [setRadiusArray] takes the eight
 * radii (x, y per corner, clockwise from top-left) that Path.addRoundRect takes.
 */
open class RadiusFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var radii: FloatArray? = null
    private val clip = Path()
    private val rect = RectF()

    fun setRadiusArray(radiusArray: FloatArray?) {
        radii = radiusArray?.takeIf { it.size == 8 }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val r = radii
        if (r == null) {
            super.dispatchDraw(canvas)
            return
        }
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(rect, r, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
