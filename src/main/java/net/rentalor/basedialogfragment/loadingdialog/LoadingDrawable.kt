/*
 * Draws a 270° arc that turns once a second while running. start records a start time, draw works
 * out the angle from the elapsed time and invalidates itself to ask for the next frame, and stop
 * freezes the arc at 0°.
 */
package net.rentalor.basedialogfragment.loadingdialog

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** A spinning arc: the loading dialogs' animation. */
class LoadingDrawable : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arc = RectF()
    private var running = false
    private var startTime = 0L

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The stroke is a tenth of the shorter side and the arc is inset by it: for 96×96 bounds
        // the stroke is 9.6 and the arc spans 9.6 to 86.4.
        val stroke = b.width().coerceAtMost(b.height()) / 10f
        paint.strokeWidth = stroke
        arc.set(b.left + stroke, b.top + stroke, b.right - stroke, b.bottom - stroke)
        // Elapsed time modulo 1000 ms maps to 0–360°, so 250 ms gives 90°.
        val turn = if (running) ((SystemClock.uptimeMillis() - startTime) % 1000L) * 360f / 1000f else 0f
        canvas.drawArc(arc, turn, 270f, false, paint)
        if (running) invalidateSelf()
    }

    override fun start() {
        // A second start keeps the first start time, so the arc does not jump.
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        invalidateSelf()
    }

    override fun stop() {
        running = false
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = 96

    override fun getIntrinsicHeight(): Int = 96
}
