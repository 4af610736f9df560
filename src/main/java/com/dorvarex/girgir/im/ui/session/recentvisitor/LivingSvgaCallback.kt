package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference

/** Plays the parsed "user living" animation in its view, if the view is still on screen. */
internal class LivingSvgaCallback(view: SVGAImageView) : SVGAParser.ParseCompletion {
    private val viewRef = WeakReference(view)

    override fun onComplete(videoItem: SVGAVideoEntity) {
        viewRef.get()?.takeIf { it.isAttachedToWindow }?.run {
            setVideoItem(videoItem)
            startAnimation()
        }
    }

    override fun onError() {}
}
