package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * An animation view for list rows: it keeps the decoded animation ([cacheEntity]) of the asset it
 * shows, plays it again when its row is attached anew, and may leave it in place when detached.
 */
open class RecyclerViewSvgaImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SVGAImageView(context, attrs, defStyleAttr) {

    var cacheEntity: SVGAVideoEntity? = null

    private var assetName: String? = null
    private var autoPlayWhenAttach = false
    private var clearsAfterDetached = true

    fun setAutoPlayWhenAttach2Window(autoPlay: Boolean) {
        autoPlayWhenAttach = autoPlay
    }

    fun setClearsAfterDetached(clears: Boolean) {
        clearsAfterDetached = clears
    }

    fun setAssetName(name: String?) {
        assetName = name
    }

    /** Whether the kept animation is not the one of asset name. */
    fun shouldReplaceCacheEntity(name: String?): Boolean = assetName != name

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val entity = cacheEntity
        if (autoPlayWhenAttach && entity != null) {
            setVideoItem(entity)
            startAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
        if (clearsAfterDetached) {
            setVideoItem(null)
        }
    }
}
