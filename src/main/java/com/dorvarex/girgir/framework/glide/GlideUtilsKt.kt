/*
 * Builds image URLs that carry an OSS "x-oss-process" query and loads them into ImageViews through
 * GlideHelper, along with bitmap and file downloads, cache trimming and a load counter for traffic
 * logging. Most view loaders first return early for a null view or a destroyed Activity. They then
 * choose a size and pass the URL to buildOssUrl, which adds resize, circle, corner, blur and
 * quality steps. The steps it adds depend on the SHOW_ALI_OSS_IMAGE flag. convertToWebpUrl then
 * appends "/format,webp" when the CAN_USE_WEBP flag allows it. Both flags are read from
 * AppConfigV2 on first use and kept in fields of this object for the rest of the process.
 */
package com.dorvarex.girgir.framework.glide

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.TrafficStats
import android.net.Uri
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dorvarex.girgir.framework.R
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.equalsOptionalCase
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.toPx
import java.io.File
import java.lang.ref.WeakReference
import jp.wasabeef.glide.transformations.BlurTransformation
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * A single object whose cached flags and traffic counters are shared by every caller in the
 * process.
 */
object GlideUtilsKt {

    /**
     * 加载默认
     * x-oss-process=image/resize,m_fill,limit_0,w_316,h_454/format,webp
     * 自适应
     * x-oss-process=image/resize,m_mfit,w_300,h_300/format,webp
     */
    private var canUseWebp: Boolean? = null

    /**
     * url是否拼接OSS后缀，需要看配置， 为true就拼接OSS
     */
    private var showAliOssImage: Boolean? = null

    /**
     * description:加载头像专用方法
     *
     * @param view
     * @param url
     * @param size
     */
    fun loadHeadImage(view: ImageView?, url: String?, size: Int = 54.toPx()) {
        // The same value is passed as width and height, so both the OSS resize and the Glide
        // override are square.
        loadImage(
            view, url, size, size, R.drawable.ico_default_head
        )
    }

    /** The image cut to a circle [size] px across (the default head while it loads). */
    fun loadCircleImage(view: ImageView?, url: String?, size: Int) {
        // Glide will not start a load for a destroyed Activity, so such a view is skipped.
        if (view == null || isActivityDestroyed(view)) return
        // buildOssUrl gets no isCircle here, so the server only resizes and the circle is cut on
        // the device by circleCropTransform.
        GlideHelper.with(view.context).load(buildOssUrl(url, size, size))
            .apply(RequestOptions.circleCropTransform().override(size, size).placeholder(R.drawable.ico_default_head))
            .into(view)
    }

    /**
     * description:加载图片专用方法
     *
     * @param view
     * @param url
     * @param placeholder
     */
    fun loadImage(
        view: ImageView?,
        url: String?,
        width: Int = -1,
        height: Int = -1,
        placeholder: Int = R.drawable.avatar_loading_default_pic,
        quality: Int = -1,
        listener: RequestListener<Drawable>? = null
    ) {
        // get() returns the view itself while the parameter still holds it, so vImg is null only
        // when view is null.
        val weakReference = WeakReference(view)
        val vImg = weakReference.get()
        if (vImg == null || vImg.context == null) {
            return
        }

        // Glide will not start a load against a destroyed Activity, so such a view is skipped.
        if (isActivityDestroyed(view)) {
            return
        }

        var vWidth = width
        var vHeight = height

        //取ImageView的实际大小
        if ((width == -1 && height == -1) && view != null) {
            // This applies only when both sizes are -1; a view not laid out yet reports 0, which
            // turns off both the override and the OSS resize below.
            vWidth = view.width
            vHeight = view.height
        }

        val options: RequestOptions = RequestOptions()
        // Both sizes must be positive, e.g. 300 by -1 gives no override, and buildOssUrl also
        // skips its resize for the same pair.
        if (vWidth > 0 && vHeight > 0) {
            options.override(vWidth, vHeight)
        }
        // A placeholder of 0 or below means no placeholder is shown.
        if (placeholder > 0) {
            options.placeholder(placeholder)
        }
        //oss处理图片
        val picUrl =
            buildOssUrl(url, vWidth, vHeight, quality = quality)

        // The !! cannot fail here because vImg, the same object, was checked above.
        val requestBuilder = GlideHelper.with(view!!.context).load(picUrl).apply(options)

        if (null != listener) {
            requestBuilder.listener(listener)
        }

        requestBuilder.into(vImg)
    }

    /**
     * url是否拼接OSS后缀，需要看配置， 为true就拼接OSS
     */
    fun getShowAliOssImage(): Boolean? {
        // The flag is read once and cached, so a config change later in the process is not picked
        // up.
        if (null == showAliOssImage) {
            showAliOssImage = AppConfigV2.getBoolean(AppConfigKey.SHOW_ALI_OSS_IMAGE)
        }

        return showAliOssImage
    }

    /**
     * description: 构建图片url
     *
     * @param imageUrl 原图url
     * @param imageWidth 图片宽
     * @param imageHeight  图片高
     * @param needCrop 是否裁剪
     * @param isCircle 是否裁剪成圆形
     * @param rounded 图片圆角
     */
    fun buildOssUrl(
        imageUrl: String?,
        imageWidth: Int = -1,
        imageHeight: Int = -1,
        needCrop: Boolean = true,
        isCircle: Boolean = false,
        rounded: Int = 0.toPx(),
        isBlur: Boolean = false,
        radius: Int = 1,
        sampling: Int = 1,
        quality: Int = -1
    ): String {

        //是否开启了OSS裁剪
        if (!isOssImageUrl(imageUrl)) {
            //不需要裁剪或不该拼接
            return imageUrl ?: ""
        }

        // URLs that are not OSS, are GIFs or already have x-oss-process were returned above
        // unchanged, with null turned into an empty string. Each step below appends
        // "/action,params" to "image", e.g. flag on, 300 by 400, quality 80 gives
        // "image/resize,m_fill,limit_0,w_300,h_400/quality,q_80".
        val sb = StringBuilder("image")

        // With the flag on, any mix of resize, circle, corners, blur and quality may be added.
        // With it off, only an m_mfit resize is added, and quality only together with that resize.
        if (getShowAliOssImage().isTrue()) {
            // 大于0才会进行裁剪
            if (needCrop && imageWidth > 0 && imageHeight > 0) {
                sb.append("/resize,m_fill,limit_0,")
                sb.append("w_")
                sb.append(imageWidth)
                sb.append(",h_")
                sb.append(imageHeight)
            }

            if (isCircle) {
                //是否裁剪成圆形
                sb.append("/circle,r_")
                // The circle radius is half the width, e.g. 200 gives r_100; without a width it is
                // half the screen width.
                if (imageWidth > 0) {
                    sb.append(imageWidth / 2)
                } else {
                    sb.append(ScreenUtils.getWidth() / 2)
                }
            }

            // Any positive corner radius adds the rounded-corners step; 0 leaves it out.
            if (rounded > 0) {
                sb.append("/rounded-corners,r_").append(rounded)
            }

            // Radius and sampling are doubled unless the double would pass 50, in which case the
            // raw value is kept: radius 10 gives r_20, radius 30 gives 60, which is over 50, so
            // r_30.
            if (isBlur) {
                // 处理模糊
                val r = (radius * 2).let { if (it > 50) radius else it }
                val s = (sampling * 2).let { if (it > 50) sampling else it }
                sb.append("/blur,r_").append(r).append(",s_").append(s)
            }

            if (quality > 0) {
                sb.append("/quality,q_").append(quality)
            }
        } else {
            // m_mfit is used here in place of m_fill, and quality goes with it only inside this
            // resize branch.
            if (needCrop && imageWidth > 0 && imageHeight > 0) {
                sb.append("/resize,m_mfit")
                    .append(",w_").append(imageWidth)
                    .append(",h_").append(imageHeight)
                if (quality > 0) {
                    sb.append("/quality,q_").append(quality)
                }
            }
        }
        // x-oss-process is appended as the last query parameter, so the "/format,webp" added by
        // convertToWebpUrl extends its value.
        val newImageUrl =
            Uri.parse(imageUrl).buildUpon().appendQueryParameter("x-oss-process", "$sb").build()
                .toString()
        return convertToWebpUrl(newImageUrl)
    }

    /**
     * 判断是否为gif动态图片
     *
     * @param url
     * @return
     */
    fun isGifUrl(url: String): Boolean {
        // The check uses only the extension that MimeTypeMap finds in the URL.
        return hasFileExtension(url, "gif")
    }

    /**
     * A URL counts as OSS when it contains "oss." or ".oss". It must not have x-oss-process yet,
     * so a processed URL never gets a second parameter, and its extension must not be gif.
     */
    fun isOssImageUrl(imageUrl: String?): Boolean {
        //判断是否为OSS图
        val isOssUrl =
            imageUrl?.contains("oss.").isTrue() || imageUrl?.contains(".oss").isTrue()
        return isOssUrl && !imageUrl?.contains("x-oss-process").isTrue()
                && !MimeTypeMap.getFileExtensionFromUrl(imageUrl).equalsOptionalCase("gif", true)
    }

    /**
     * @param url
     * @return 是否转换成webp协议
     */
    fun shouldConvertToWebp(url: String): Boolean {
        // Conversion needs an OSS host marker, no "/format,webp" yet, a non-GIF extension and the
        // CAN_USE_WEBP flag.
        return ((url.contains("oss.") ||
                url.contains(".oss"))
                && !url.contains("/format,webp") && !isGifUrl(url) && getCanUseWebp().isTrue())
    }

    /**
     * 判断url 后缀 是否是extName
     */
    fun hasFileExtension(url: String, extName: String): Boolean {
        return extName.equalsOptionalCase(MimeTypeMap.getFileExtensionFromUrl(url), true)
    }

    fun getCanUseWebp(): Boolean? {
        // The flag is read once, then served from the cache; the !! below throws if that read left
        // the field null.
        if (null == canUseWebp) {
            canUseWebp = AppConfigV2.getBoolean(AppConfigKey.CAN_USE_WEBP)
        }

        return canUseWebp!!
    }

    fun convertToWebpUrl(url: String): String {
        // An empty or non-convertible URL is logged and returned as it is.
        if (TextUtils.isEmpty(url) || !shouldConvertToWebp(url)) {
            Log2.LogFacade.info("GlideUtilsKt", "convertToWebpUrl not:$url")
            return url
        }

        // After buildOssUrl the URL always ends with x-oss-process, so the suffix extends that
        // value. A URL with another query gets "&format,webp", and one with no query gets
        // "?format,webp" as a new query instead.
        if (url.contains("x-oss-process")) {
            // e.g. "…?x-oss-process=image/resize,m_mfit,w_300,h_300" becomes
            // "…?x-oss-process=image/resize,m_mfit,w_300,h_300/format,webp".
            Log2.LogFacade.info("GlideUtilsKt", "convertToWebpUrl:$url/format,webp")
            return url + "/format,webp"
        }

        if (url.contains("?")) {
            Log2.LogFacade.info("GlideUtilsKt", "convertToWebpUrl:$url&format,webp")
            return "$url&format,webp"
        }

        Log2.LogFacade.info("GlideUtilsKt", "convertToWebpUrl:$url?format,webp")
        return "$url?format,webp"
    }

    /**
     * description:加载模糊图片专用方法
     *
     * @param view
     * @param url
     * @param radius
     */
    fun loadBlurImage(
        view: ImageView?,
        url: String?,
        radius: Int,
        sampling: Int,
        width: Int = -1,
        height: Int = -1,
        needCrop: Boolean = true
    ) {
        // With the OSS flag on, the server blurs the image. loadImage then calls buildOssUrl
        // again, which returns the URL untouched because it already has x-oss-process. loadImage
        // also takes its override size from the view, since the sizes default to -1.
        if (getShowAliOssImage().isTrue()) {
            val picUrl = buildOssUrl(
                url, width, height, needCrop, isBlur = true, radius = radius, sampling = sampling
            )
            loadImage(view, picUrl)
        } else {
            // With the flag off, the blur runs on the device through BlurTransformation. The URL
            // only gets the m_mfit resize, because needCrop is not passed and so takes its default
            // of true.
            val weakReference = WeakReference(view)
            val vImg = weakReference.get()
            if (vImg != null && vImg.context != null) {
                if (isActivityDestroyed(view)) {
                    return
                }

                val options: RequestOptions = RequestOptions()
                val picUrl =
                    buildOssUrl(url, width, height)
                GlideHelper.with(view!!.context).load(
                    picUrl
                ).apply(options.transform(BlurTransformation(radius, sampling)))
                    .into(vImg)
            }
        }
    }

    /**
     * description:下载原始文件，用于帖子文件下载
     *
     * @param context
     * @param url
     * @param listener
     */
    fun downloadFile(context: Context?, url: String?, listener: IImageCallBack<File>) {
        val options = RequestOptions()

        // context must be non-null, since the !! throws otherwise. downloadOnly fetches the URL as
        // given, with no OSS steps, into Glide's disk cache.
        GlideHelper.with(context!!).downloadOnly().load(url).apply(options)
            .into(object : CustomTarget<File>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    listener.onLoadFailed()
                }

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // If Glide reports a file that no longer exists, the caller is told the load
                    // failed.
                    if (resource.exists()) {
                        listener.onLoadSucceeded(resource)
                    } else {
                        listener.onLoadFailed()
                    }
                }

                // The clear is passed on so the caller can drop any use of the file.
                override fun onLoadCleared(placeholder: Drawable?) {
                    listener.onLoadCleared(placeholder)
                }
            })
    }

    /**
     * description:加载资源图片专用方法
     *
     * @param view
     * @param resId
     */
    fun loadResource(view: ImageView?, resId: Int) {
        val weakReference = WeakReference(view)
        val vImg = weakReference.get()
        if (vImg != null && vImg.context != null) {
            if (isActivityDestroyed(view)) {
                return
            }
            GlideHelper.with(view!!.context)
                .load(resId)
                .into(vImg)
        }
    }

    /**
     * description:加载圆形模糊图片专用方法
     *
     * @param view
     * @param url
     * @param radius
     */
    fun loadRoundedImage(
        view: ImageView?,
        url: String?,
        radius: Int,
        sampling: Int,
        width: Int,
        height: Int
    ) {
        if (getShowAliOssImage().isTrue()) {
            val picUrl = buildOssUrl(
                url, width, height, true, true, isBlur = true, radius = radius, sampling = sampling
            )
            loadImage(view, picUrl)
        } else {
            loadBlurImage(view, url, radius, sampling, width, height, true)
        }
    }

    /**
     * 返回图片url
     */
    fun loadBitmap(context: Context?, url: String?, width: Int = -1, height: Int = -1, listener: IImageCallBack<Bitmap?>, needCrop: Boolean = true) {
        // A null context fails at once through the callback and starts no request.
        context ?: kotlin.run {
            listener.onLoadFailed()
            return
        }

        val options: RequestOptions = RequestOptions()
        options.override(width, height)

        // The same width, height and needCrop drive both the server resize and the Glide override
        // above.
        val picUrl = buildOssUrl(url, width, height, needCrop)

        GlideHelper.with(context).asBitmap().load(picUrl).apply(options).into(object : CustomTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                listener.onLoadFailed()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The bitmap is copied as a mutable bitmap so the caller holds its own copy. If
                // copy returns null, the original is handed over instead.
                var out: Bitmap? = resource
                try {
                    resource?.run {
                        copy(config, true)?.let { out = it }
                    }
                } catch (e: Exception) {
                    val msg = e.message!!
                    Log2.LogFacade.info("loadBitmapWithListner", msg)
                    // A failed copy is still sent through onLoadSucceeded, with null as the
                    // result.
                    out = null
                }
                listener.onLoadSucceeded(out)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                listener.onLoadCleared(placeholder)
            }
        })
        }

    /**
     * description:清理缓存
     *
     * @param context
     */
    fun trimMemory2(context: Context?, level: Int) {
        // A null context makes this a no-op.
        val appContext = context ?: return
        GlideHelper.get(appContext).trimMemory(level)
    }

    /**
     * description:清理缓存
     *
     * @param context
     */
    fun clearMemory2(context: Context?) {
        // A null context makes this a no-op.
        val appContext = context ?: return
        GlideHelper.get(appContext).clearMemory()
    }

    /**
     * description:Drawable转Bitmap
     *
     * @param context
     * @param resId
     */
    fun drawableToBitmap(context: Context?, resId: Int, onResult: (Bitmap?) -> Unit) {
        // A null context or resource id 0 gives onResult(null) at once, on the calling thread.
        val appContext = context ?: run { onResult(null) ; return }

        if (resId == 0) {
            onResult(null)
        } else {
            // The blocking submit().get() runs through runOn(CoroutinesTask.IO), and the Bitmap
            // goes to onResult through resultOn(CoroutinesTask.MAIN).
            CoroutinesTask {
                //同步请求最好放到子线程中执行，同步执行最好也使用ApplicationContext
                GlideHelper.with(appContext).asBitmap().load(resId).submit().get()
            }.runOn(CoroutinesTask.IO).resultOn(CoroutinesTask.MAIN).onResult(onResult).run()
        }

    }

    fun isActivityDestroyed(target: View?): Boolean {
        // A null view, or a context that is not itself an Activity, counts as not destroyed.
        val t = target ?: return false
        return t.context is Activity
                && ((t.context) as Activity).isDestroyed
    }

    /**
     * description: 加载自适应圆角图片
     *
     * @param view
     * @param url
     * @param imageWidth
     * @param imageHeight
     * @param radius
     */
    fun loadRoundedCorners(view: ImageView?, url: String?, imageWidth: Int, imageHeight: Int, radius: Int) {
        val weakReference = WeakReference(view)
        val imageView = weakReference.get()
        if (imageView != null && imageView.context != null) {
            if (isActivityDestroyed(view)) {
                return
            }
            // A radius of 0 or below becomes 2 px. CenterCrop runs before RoundedCorners, so the
            // corners are cut from the cropped image.
            val cornerSize = if (radius <= 0) 2 else radius
            val options = RequestOptions()
                    .override(imageWidth, imageHeight)
                    .placeholder(ColorDrawable(Color.parseColor("#E6ECEF")))
                    .transform(CenterCrop(), RoundedCorners(cornerSize))
            // 加载图片
            val picUrl =
                buildOssUrl(url, imageWidth, imageHeight)
            // buildOssUrl gets no rounded value here, so the server only resizes and the corners
            // are made on the device.
            GlideHelper.with(imageView.context)
                .load(picUrl)
                .apply(options)
                .into(imageView)
        }
    }

    fun loadWithThumbnail(imageView: ImageView, placeholder: Int, thumbnailUrl: String?, url: String?) {
        val glideWeakReference = WeakReference(imageView)
        val mIcon = glideWeakReference.get()
        if (mIcon != null && mIcon.context != null) {
            if (isActivityDestroyed(imageView)) {
                return
            }

            // The thumbnail request shows until the full image arrives. Both URLs only go through
            // convertToWebpUrl, with no OSS resize. A null URL becomes an empty string, which
            // convertToWebpUrl returns as it is.
            val thumbRequest = GlideHelper.with(imageView.context)
                    .load(convertToWebpUrl(thumbnailUrl ?: ""))
            GlideHelper.with(imageView.context)
                    .load(convertToWebpUrl(url ?: ""))
                    .placeholder(placeholder)
                    .thumbnail(thumbRequest)
                    .into(imageView)
        }
    }

    /**
     * 加载完成回调
     */
    interface IImageCallBack<T> {
        /**
         * For loadBitmap, T is Bitmap?, and null means the bitmap copy failed.
         */
        fun onLoadSucceeded(result: T)

        /**
         * Called when the load fails.
         */
        fun onLoadFailed()

        /**
         * Called when the load is cleared.
         */
        fun onLoadCleared(placeholder: Drawable?)
    }

    /**
     * The counters are shared by every caller. The baselines are set on the first reportTraffic
     * call.
     */
    private var loadCount = 0
    private var trafficInitialized = false
    private var totalRxBytes: Long = 0
    private var uidRxBytes: Long = 0

    /**
     * Each call adds one to loadCount, and the first call also records the receive-byte baselines.
     */
    fun reportTraffic() {
        //统计流量
        if (!trafficInitialized) {
            trafficInitialized = true
            totalRxBytes = TrafficStats.getTotalRxBytes()
            uidRxBytes = TrafficStats.getUidRxBytes(Process.myUid())
        }
        // Only the 300th call logs. Later calls keep counting but never log again.
        loadCount++
        if (loadCount == 300) {
            // getTotalRxBytes counts the whole device, so the first figure is device-wide. The
            // division by 1024 drops the remainder, e.g. 5,242,880 bytes logs 5120.
            var mobileRxBytes = TrafficStats.getTotalRxBytes() - totalRxBytes
            Log2.LogFacade.info(
                "GlideUtilsKt", "loadImage 300 mobileRxBytes = " + mobileRxBytes / 1024
            )
            // This local shadows the totalRxBytes field and holds only this app uid's received
            // bytes since the baseline.
            val totalRxBytes = TrafficStats.getUidRxBytes(Process.myUid()) - uidRxBytes
            Log2.LogFacade.info(
                "GlideUtilsKt", "loadImage 300 uidRxBytes = " + totalRxBytes / 1024
            )
        }
    }
}
