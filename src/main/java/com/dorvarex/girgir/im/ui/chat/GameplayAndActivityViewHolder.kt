/*
 * One banner page. createView builds a center-cropped ImageView and keeps it, and updateUI loads
 * the detail's imageUrl into that kept view. createView must therefore run before updateUI on the
 * same holder.
 */
package com.dorvarex.girgir.im.ui.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.girgir.proto.nano.GirgirLiveplay

/** A page of the chat's activity banner: the activity's picture. */
class GameplayAndActivityViewHolder : ConvenientBanner.Holder<GirgirLiveplay.GameplayAndActivityDetail> {
    /**
     * Null until createView runs, and each holder keeps just its latest view.
     */
    private var image: ImageView? = null

    override fun createView(context: Context): View = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        // Stored so updateUI can reach the view, since it receives no view argument.
        image = this
    }

    override fun updateUI(context: Context, position: Int, data: GirgirLiveplay.GameplayAndActivityDetail) {
        // If called before createView, the loader receives a null view.
        GlideUtilsKt.loadImage(image, data.imageUrl)
    }
}
