/*
 * Supplies chat bubble images as NinePatchDrawable objects keyed by their full URL. load first
 * checks an in-memory LruCache of soft-referenced bitmaps and, on a hit, builds the drawable right
 * away. On a miss or a reclaimed bitmap it falls back to loadFromGlide, which fetches the bitmap,
 * stores it in the cache and then hands the built drawable to the callback. Both paths need a
 * context from AppContextHolder and return without calling back when there is none.
 */
package com.dorvarex.girgir.im.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.LruCache
import app.log.LogUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import java.lang.ref.SoftReference

/**
 * 聊天气泡的资源管理器
 */
object ChatBubbleCache {

    private const val TAG = "ChatBubbleCache"

    /**
     * 缓存结构，key定义为一个完整的地址。
     */
    private val cache = LruCache<String, SoftReference<Bitmap>>(10)

    /**
     * 通过Glide加载气泡图片，并放入缓存。
     */
    fun loadFromGlide(url: String, callback: ((NinePatchDrawable)->Unit)?) {
        val context = AppContextHolder.getContext()
        if (context == null) {
            LogUtil.info(TAG, "load from glide context is null, ignored.")
            return
        }
        LogUtil.info(TAG, "fetch new chat bubble for $url.")
        GlideHelper.with(context)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(url)
            .into(object : CustomTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (context != null) {
                        // The bitmap is cached before the drawable is built, so a later load for
                        // the same URL can reuse it without going through Glide.
                        cache.put(url, SoftReference(resource))

                        val drawable = NinePatchChunk.createDrawable(
                            context.resources,
                            resource
                        )
                        callback?.invoke(drawable)
                    }
                }
                override fun onLoadCleared(drawable: Drawable?) {
                }
            })
    }

    fun load(fullUrl: String, callback: (NinePatchDrawable) -> Unit) {
        val context = AppContextHolder.getContext()
        if (context == null) {
            LogUtil.info(TAG, "load from glide context is null, ignored.")
            return
        }
        val bitmap = cache.get(fullUrl)?.get()
        if (bitmap != null) {
            LogUtil.info(TAG, "reuse chat bubble for $fullUrl, drawable = $bitmap")
            callback.invoke(
                NinePatchChunk.createDrawable(
                    context.resources,
                    bitmap
                )
            )
        } else {
            loadFromGlide(
                fullUrl,
                callback
            )
        }
    }
}
