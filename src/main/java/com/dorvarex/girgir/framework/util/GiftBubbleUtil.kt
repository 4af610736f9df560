package com.dorvarex.girgir.framework.util

import android.view.ViewGroup
import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtils

/** A gift's icon shown over a screen for the user who got it (the view's tag is that user's uid). */
object GiftBubbleUtil {
    private const val SHOW_MS = 3000L

    fun showGiftBubble(parent: ViewGroup, uid: Long, iconUrl: String, autoHide: Boolean) {
        val bubble = ImageView(parent.context)
        bubble.tag = uid
        GlideUtils.loadImage(bubble, iconUrl)
        val size = DensityUtil.dp2px(48)
        parent.addView(bubble, ViewGroup.LayoutParams(size, size))
        if (autoHide) {
            bubble.postDelayed({ parent.removeView(bubble) }, SHOW_MS)
        }
    }
}
