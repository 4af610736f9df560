package com.dorvarex.girgir.framework.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

/** The Java-facing image loading entry; it loads through [GlideUtilsKt]. */
object GlideUtils {

    /** A load result without a type, for callers that cast it themselves. */
    interface IImageCallBack : GlideUtilsKt.IImageCallBack<Any?>

    @JvmStatic
    @JvmOverloads
    fun loadImage(view: ImageView?, url: String?, placeholder: Int = 0) {
        if (placeholder != 0) {
            GlideUtilsKt.loadImage(view, url, placeholder = placeholder)
        } else {
            GlideUtilsKt.loadImage(view, url)
        }
    }

    /** Loads [url] as a bitmap and hands it to [callback]. */
    @JvmStatic
    fun loadImage(context: Context?, url: String?, callback: IImageCallBack) {
        GlideUtilsKt.loadBitmap(context, url, listener = object : GlideUtilsKt.IImageCallBack<Bitmap?> {
            override fun onLoadSucceeded(result: Bitmap?) = callback.onLoadSucceeded(result)
            override fun onLoadFailed() = callback.onLoadFailed()
            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) = callback.onLoadCleared(placeholder)
        })
    }

    /** Loads [model] (a url or a drawable resource id) as it is. */
    @JvmStatic
    @JvmOverloads
    fun load(view: ImageView?, model: Any?, placeholder: Int = 0) {
        if (view == null || GlideUtilsKt.isActivityDestroyed(view)) return
        val request = GlideHelper.with(view.context).load(model)
        if (placeholder != 0) request.placeholder(placeholder).into(view) else request.into(view)
    }

    /** A cover picture, cropped to fill the view (at [width] x [height] when given). */
    @JvmStatic
    @JvmOverloads
    fun loadCover(view: ImageView?, url: String?, width: Int = -1, height: Int = -1) {
        view?.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideUtilsKt.loadImage(view, url, width, height)
    }

    @JvmStatic
    fun loadBlurImage(view: ImageView?, url: String?, radius: Int, sampling: Int) =
        GlideUtilsKt.loadBlurImage(view, url, radius, sampling)
}
