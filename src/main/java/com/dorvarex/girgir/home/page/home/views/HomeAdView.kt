/*
 * Shows one ad source in a frame that holds two full-size, overlapping views. Sources starting
 * with "svga" play in an SVGAImageView through SvgaUtil. Any other source loads into a
 * center-cropped ImageView through ImageLoader, and the unused view is hidden.
 */
package com.dorvarex.girgir.home.page.home.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.ImageLoader
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.opensource.svgaplayer.SVGAImageView

class HomeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val svgaImageView = SVGAImageView(context)
    private val picImageView = ImageView(context)
    /**
     * Last source passed to setSrc, compared so that the same source is not loaded again.
     */
    private var showSrc = ""


    init {
        // Both views overlap and only one is shown at a time.
        addView(svgaImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(picImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        picImageView.scaleType = ImageView.ScaleType.CENTER_CROP
    }


    fun setSrc(src: String) {
        if (showSrc == src) {
            // Same source: only restart the animation if it stopped
            if (src.startsWith("svga") && !svgaImageView.isAnimating) {
                SvgaUtil.loadSvga(svgaImageView, src)
            }
            return
        }
        showSrc = src
        // The previous SVGA animation is cleared on every source change, including a switch to a
        // picture.
        svgaImageView.clear()
        if (src.startsWith("svga")) {
            BooleanUtil.show(svgaImageView)
            BooleanUtil.hide(picImageView)
            SvgaUtil.loadSvga(svgaImageView, src)
        } else {
            BooleanUtil.hide(svgaImageView)
            BooleanUtil.show(picImageView)
            ImageLoader.with(context).load(src).into(picImageView)
        }
    }
}
