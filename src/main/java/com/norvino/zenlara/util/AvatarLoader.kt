package com.norvino.zenlara.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import tv.athena.util.common.SizeUtils

/**
 * Loads a group chat image into a view: round unless isCircle is false, and sized to the last two
 * sizes given (width, height) when there are two or more.
 */
object AvatarLoader {
    fun load(url: String?, view: ImageView, vararg sizes: Int, isCircle: Boolean = true) {
        var options = if (isCircle) RequestOptions.circleCropTransform() else RequestOptions()
        if (sizes.size >= 2) {
            options = options.override(sizes[sizes.size - 2], sizes[sizes.size - 1])
        }
        Glide.with(view).load(url).apply(options).into(view)
    }

    /**
     * Loads a group's logo with rounded corners (radius) at width x height, all in dp; a logo just
     * uploaded (useCache false) is fetched anew rather than taken from the memory cache.
     */
    fun loadLogo(url: String?, view: ImageView, radius: Int, width: Int, height: Int, useCache: Boolean = true) {
        val options = RequestOptions()
            .transform(RoundedCorners(SizeUtils.dp2px(radius)))
            .override(SizeUtils.dp2px(width), SizeUtils.dp2px(height))
            .skipMemoryCache(!useCache)
        Glide.with(view).load(url).apply(options).into(view)
    }
}
