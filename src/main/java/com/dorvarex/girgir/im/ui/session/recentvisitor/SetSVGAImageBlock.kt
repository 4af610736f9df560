package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the "user living" SVGA animation into the given view.
 */
internal class SetSVGAImageBlock(private val parser: SVGAParser, private val svgaImageView: SVGAImageView):
    (CoroutineScope) -> Unit {
    /**
     * The coroutine scope argument is never used.
     */
    override fun invoke(it: CoroutineScope) {
        // The asset name is fixed; LivingSvgaCallback is bound to this view.
        parser.decodeFromAssets("user_living.svga", LivingSvgaCallback(svgaImageView))
    }

}
