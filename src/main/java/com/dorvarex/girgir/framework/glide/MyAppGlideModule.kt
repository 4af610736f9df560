/*
 * Configures Glide for the whole app. On devices it treats as low on memory, it sets default
 * options of RGB_565 decoding, quality-biased downsampling and skipping the memory cache. On other
 * devices it sizes an LRU memory cache as a config-given percentage of Glide's computed size. In
 * both cases, active resource retention is off, a 300 MB disk cache goes in the external cache
 * directory (or the internal one), and GlideUrl loading is routed through OkHttp.
 */
package com.dorvarex.girgir.framework.glide

import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import java.io.File
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Excluding the OkHttp library module stops it from registering as well, since registerComponents
 * does the same replacement here.
 */
@GlideModule
@Excludes(OkHttpLibraryGlideModule::class)
class MyAppGlideModule : AppGlideModule() {

    /**
     * With manifest parsing off, Glide uses only this annotated module's settings.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 设置内存缓存
        //计算缓存大小
        val options = RequestOptions()
        if (isLowRamDevice(context)) {
            //这里做的低内存的处理
            options.format(DecodeFormat.PREFER_RGB_565) //减少一半
                .downsample(QualityDownsampleStrategy.instance)
                .skipMemoryCache(true)
            // Only this branch adds settings to options; on other devices the default options stay
            // empty.
            Log2.LogFacade.info("MyAppGlideModule", "low ram device." )

        } else {
            // e.g. a computed 64 MB and a config value of 50 give a 32 MB cache; a value of 0
            // gives a cache of size 0.
            val calculator = MemorySizeCalculator.Builder(context).build()
            var glideMemoryCacheSizeByte = calculator.memoryCacheSize.toFloat() * (AppConfigV2.getInt(
                AppConfigKey.GLIDE_MEMORY_CACHE_SIZE
            ) / 100f)
            Log2.LogFacade.info("MyAppGlideModule", "GLIDE_MEMORY_CACHE_SIZE" +  AppConfigV2.getInt(
                AppConfigKey.GLIDE_MEMORY_CACHE_SIZE
            ))
            Log2.LogFacade.info("MyAppGlideModule", "memoryCacheSize ${glideMemoryCacheSizeByte / 1024f /1024f}")
            builder.setMemoryCache(LruResourceCache(glideMemoryCacheSizeByte.toLong()))
        }

        // 关闭active resource的内存缓存
        builder.setIsActiveResourceRetentionAllowed(false)
        // These options become the defaults for every request the app makes.
        builder.setDefaultRequestOptions(options)
        // 设置磁盘缓存
        builder.setDiskCache(object : DiskCache.Factory {
            override fun build(): DiskCache? {
                // The cache directory falls back to the internal cache when no external cache
                // directory is available.
                return DiskLruCacheWrapper.create(File(context.externalCacheDir ?: context.cacheDir, "glideCache"), MAX_DISK_SIZE)
            }
        })
    }

    fun isLowRamDevice(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // largeMemoryClass is in megabytes, so any device whose large heap limit is below 512 MB
        // counts as low on memory.
        val result = am.isLowRamDevice || am.largeMemoryClass < 512
        Log2.LogFacade.info("GlideUtils", "isLowRamDevice =$result")
        return result
    }

    /**
     * The GlideUrl to InputStream loader is replaced so that network fetches use OkHttpUrlLoader.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        //替换原有的OkHttpGlideModule
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory()
        )
    }

    companion object {
        /**
         * 300 × 1024 × 1024 bytes.
         */
        private const val MAX_DISK_SIZE = (300 * 1024 * 1024).toLong() //300MB磁盘缓存
    }

    /**
     * 按请求尺寸缩小（不放大），采样取整偏向质量
     */
    class QualityDownsampleStrategy private constructor() : DownsampleStrategy() {
        /**
         * The larger of the two ratios is used, capped at 1, so the image never grows and neither
         * side drops below the request. e.g. 1000×2000 requested at 500×500 gives max(0.5, 0.25) =
         * 0.5, which decodes as 500×1000.
         */
        override fun getScaleFactor(
            sourceWidth: Int,
            sourceHeight: Int,
            requestedWidth: Int,
            requestedHeight: Int
        ): Float {
            return min(
                1f, max(
                    requestedWidth / sourceWidth.toFloat(),
                    requestedHeight / sourceHeight.toFloat()
                )
            )
        }

        override fun getSampleSizeRounding(
            sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int
        ): SampleSizeRounding {
            // QUALITY rounding picks a sample size that leaves the decoded image at or above the
            // target size, at the cost of more memory.
            return SampleSizeRounding.QUALITY
        }

        companion object {
            /**
             * The constructor is private, so this shared instance is the only one, as used in
             * applyOptions.
             */
            val instance = QualityDownsampleStrategy()
        }
    }
}
