/*
 * Pinch-to-zoom and drag over a fitted picture. The scale detector scales the shared zoom matrix
 * about the fingers. One-finger moves translate that matrix, and applyZoom lays it over the
 * fit-centre mapping. Touches take this path only after enable(); at 1x the view returns to plain
 * FIT_CENTER.
 */
package com.dorvarex.girgir.framework.widget.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that, once [enable]d, lets the user pinch to zoom the picture (1x to 4x, about the
 * fingers) and drag it while zoomed. A tap still reaches the click listener.
 */
class PhotoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : AppCompatImageView(context!!, attrs) {

    private var zoomEnabled = false
    private var scale = 1f
    private val zoom = Matrix()
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context!!, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The total scale is clamped to 1..4, and the matrix gets only the step from the old
            // scale. For example, scale 3 with scaleFactor 2 clamps to 4, so the factor is 4/3,
            // not 2.
            val next = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = next / scale
            scale = next
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            // Back at 1x, the leftover drag offset is dropped, so the next zoom starts from the
            // fitted picture.
            if (scale == MIN_SCALE) zoom.reset()
            applyZoom()
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** Turns pinch-to-zoom on. */
    fun enable() {
        zoomEnabled = true
    }

    /** Turns pinch-to-zoom off and shows the picture unzoomed. */
    fun disable() {
        zoomEnabled = false
        scale = MIN_SCALE
        zoom.reset()
        scaleType = ScaleType.FIT_CENTER
    }

    private fun applyZoom() {
        if (scale == MIN_SCALE) {
            scaleType = ScaleType.FIT_CENTER
            return
        }
        // With no drawable there is nothing to map, and the image matrix stays as it was.
        val d = drawable ?: return
        // The fitted picture, then the user's zoom over it.
        val fit = Matrix()
        val src = android.graphics.RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        val dst = android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat())
        fit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        // Zoom is applied after the fit, so its focus points and drag offsets are in view pixels.
        fit.postConcat(zoom)
        scaleType = ScaleType.MATRIX
        imageMatrix = fit
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!zoomEnabled) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When a finger lifts, dragging continues from the other finger: index 1 if
                // pointer 0 went up, else index 0. This stops the next move from jumping.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
            // Dragging happens only while zoomed, with one finger and no pinch running, and moves
            // by the distance since the last event.
            MotionEvent.ACTION_MOVE -> if (scale > MIN_SCALE && !scaleDetector.isInProgress && event.pointerCount == 1) {
                zoom.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                applyZoom()
            }
        }
        // A zoomed picture keeps its gestures; otherwise a tap is a click.
        return if (scale > MIN_SCALE || event.pointerCount > 1) {
            // The parent is kept from taking over the gesture while the picture is zoomed or
            // pinched.
            parent?.requestDisallowInterceptTouchEvent(true)
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 4f
    }
}
