package com.dorvarex.girgir.framework.svga

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.opensource.svgaplayer.SVGASprite

/** The app's SVGA settings: how a text slot of an animation is laid out. */
object SVGAInit {

    /** Lays out a text slot's value on one centred line at [px] text size. */
    fun getTextLayoutProvider(): (SVGASprite, Float, String) -> StaticLayout = { _, px, value ->
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = px }
        val width = paint.measureText(value).toInt().coerceAtLeast(1)
        StaticLayout.Builder.obtain(value, 0, value.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setMaxLines(1)
            .build()
    }
}
