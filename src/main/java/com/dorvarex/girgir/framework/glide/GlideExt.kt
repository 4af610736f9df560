@file:JvmName("GlideExt")

package com.dorvarex.girgir.framework.glide

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dorvarex.girgir.framework.util.DensityUtil

/* Short forms of GlideUtilsKt's loaders that callers use. */

typealias IImageCallBack<T> = GlideUtilsKt.IImageCallBack<T>

val glideUtils: GlideUtilsKt
    get() = GlideUtilsKt

val imageLoader: GlideUtilsKt
    get() = GlideUtilsKt

val glideLoader: GlideUtilsKt
    get() = GlideUtilsKt

fun loadImage(view: ImageView?, url: String?) = GlideUtilsKt.loadImage(view, url)

fun loadImage(view: ImageView?, url: String?, width: Int, height: Int, placeholder: Int) =
    GlideUtilsKt.loadImage(view, url, width, height, placeholder)

fun ImageView?.loadHeadImage(url: String?) = GlideUtilsKt.loadHeadImage(this, url)

fun loadAvatar(view: ImageView?, url: String?) = GlideUtilsKt.loadHeadImage(view, url)

/** [url] cut to a circle. */
fun GlideUtilsKt.loadCircleImage(view: ImageView?, url: String?) {
    if (view == null || isActivityDestroyed(view)) return
    GlideHelper.with(view.context).load(url).transform(CircleCrop()).into(view)
}

/** [url] at [width] x [height] with rounded corners. */
fun GlideUtilsKt.loadRoundedImage(view: ImageView?, url: String?, width: Int, height: Int) {
    if (view == null || isActivityDestroyed(view)) return
    GlideHelper.with(view.context).load(url).override(width, height)
        .transform(RoundedCorners(DensityUtil.dp(8))).into(view)
}

/** Loads [url] as a bitmap of [width] x [height] for [listener]. */
fun GlideUtilsKt.loadBitmap(
    context: android.content.Context?,
    url: String?,
    width: Int,
    height: Int,
    listener: IImageCallBack<android.graphics.Bitmap?>
) = loadBitmap(context, url, width, height, listener, true)

/** [url] cut to a circle of [size] x [size]. */
fun GlideUtilsKt.loadCircleImage(view: ImageView?, url: String?, size: Int) {
    if (view == null || isActivityDestroyed(view)) return
    GlideHelper.with(view.context).load(url).override(size, size).transform(CircleCrop()).into(view)
}

/** Frees the image memory cache, as when the app goes away. */
fun GlideUtilsKt.trimMemory(context: android.content.Context?) = clearMemory2(context)

/** Loads [url] at its own size as a bitmap for [listener]; a missing bitmap counts as a failure. */
fun GlideUtilsKt.requestBitmap(
    context: android.content.Context?,
    url: String?,
    listener: IImageCallBack<android.graphics.Bitmap>
) = loadBitmap(context, url, listener = object : IImageCallBack<android.graphics.Bitmap?> {
    override fun onLoadSucceeded(result: android.graphics.Bitmap?) {
        if (result != null) listener.onLoadSucceeded(result) else listener.onLoadFailed()
    }

    override fun onLoadFailed() = listener.onLoadFailed()

    override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) = listener.onLoadCleared(placeholder)
})

fun ImageView?.loadImage(url: String?, width: Int, height: Int) = GlideUtilsKt.loadImage(this, url, width, height, 0)
