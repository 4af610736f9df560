package com.norvino.zenlara.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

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
}
