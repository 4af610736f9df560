package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.style.ReplacementSpan

/**
 * Draws its text as a button: [textColor] on a rounded background (corner [radius] px) shading from
 * [startColor] to [endColor], with [padding] px on each side of the text.
 */
class GradientTextSpan(
    private val startColor: Int,
    private val endColor: Int,
    private val textColor: Int,
    private val radius: Int,
    private val padding: Int
) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * padding).toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val width = paint.measureText(text, start, end) + 2 * padding
        val rect = RectF(x, top.toFloat(), x + width, bottom.toFloat())
        val background = Paint(paint).apply {
            shader = LinearGradient(rect.left, 0f, rect.right, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), background)
        val color = paint.color
        paint.color = textColor
        canvas.drawText(text ?: "", start, end, x + padding, y.toFloat(), paint)
        paint.color = color
    }
}
