/*
 * Decodes SVGA animations from a network URL or from the app assets and plays them in an
 * SVGAImageView. The suspending decodeSvga returns only the decoded entity, or null on failure.
 * playSvgaFromRemote and playSvga decode through SVGAParser callbacks and pass the result to
 * playSvgaAnimation, which wraps it in a drawable, installs a finish listener and starts it.
 * Progress callbacks receive 1 when playback starts, 2 when it finishes and -1 on failure. Remote
 * decodes can optionally be kept in a five-entry LRU cache of weak references.
 */
package com.dorvarex.girgir.framework.util

import android.text.TextUtils
import android.util.LruCache
import app.crash.TryCatchUtils
import com.dorvarex.girgir.framework.util.Printer
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object SvgaUtil {
    private val TAG = "SvgaUtil"

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope's other jobs.
     */
    private val scopeIo by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    suspend fun decodeSvga(url: String): SVGAVideoEntity? {
        try {
            // The URL is built here only to validate the string, so a malformed address logs and
            // returns null without suspending.
            URL(url)
        } catch (e: Exception) {
            Printer.errorWithCause(TAG, "err:", e)
            return null
        }
        // The coroutine resumes only from the parser callbacks, so it stays suspended until one of
        // them fires or the caller is cancelled.
        return suspendCancellableCoroutine { continuation ->
            scopeIo.launch {
                val svgaParser = SVGAParser(AppManager.appContext)
                svgaParser.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        continuation.resume(videoItem, null)
                    }

                    override fun onError() {
                        // A decode error becomes a null result rather than an exception.
                        continuation.resume(null, null)
                    }
                })
            }
        }
    }

    // Decoded remote entities, keyed by URL and held weakly
    private val cache: LruCache<String, WeakReference<SVGAVideoEntity>>? = LruCache(5)

    fun playSvgaFromRemote(
        view: SVGAImageView,
        remoteUrl: String,
        callback: ((Int) -> Unit)? = null,
        decodeCallback: ((SVGAVideoEntity) -> Unit)? = null,
        useCache: Boolean? = false,
        autoPlay: Boolean? = true
    ) {
        // An empty URL returns without invoking any callback.
        if (TextUtils.isEmpty(remoteUrl)) {
            return
        }
        Printer.info(TAG, "playSvgaFromRemote $remoteUrl useCache $useCache")

        TryCatchUtils.tryCatch({
            if (BooleanUtils.isTrue(useCache)) {
                // The weak reference yields null once the entity has been collected, which counts
                // as a miss and falls through to a fresh decode.
                val videoEntity = cache?.get(remoteUrl)?.get()
                if (videoEntity != null) {
                    Printer.info(TAG, "$remoteUrl hit cache. useCache $useCache")
                    decodeCallback?.invoke(videoEntity)
                    if (BooleanUtils.isTrue(autoPlay)) {
                        playSvgaAnimation(view, videoEntity, callback)
                    }
                    // This leaves only the tryCatch lambda, skipping the network decode on a cache
                    // hit.
                    return@tryCatch
                }
            }
            // A null view context throws here, before any decode starts.
            val svgaParser = SVGAParser(view.context!!)
            svgaParser.decodeFromURL(URL(remoteUrl), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    Printer.info(TAG, "playSvgaFromRemote decodeFromURL useCache $useCache onComplete$remoteUrl")
                    if (BooleanUtils.isTrue(useCache)) {
                        // Only successful decodes are stored, and only when useCache is set.
                        // Entries are weak, so an entity can still be collected once nothing else
                        // holds it.
                        cache?.put(remoteUrl, WeakReference(videoItem))
                    }
                    // Here decodeCallback runs before playback starts, while playSvga starts
                    // playback first.
                    decodeCallback?.invoke(videoItem)
                    if (BooleanUtils.isTrue(autoPlay)) {
                        playSvgaAnimation(view, videoItem, callback)
                    }
                }

                override fun onError() {
                    Printer.error(TAG, "playSvgaFromRemote decodeFromURL error $remoteUrl")
                    callback?.invoke(-1)
                }
            }
            )
        }, {
            Printer.errorWithDetail(TAG, "playSvgaFromRemote error", it.toString())
            callback?.invoke(-1)
        })
    }

    /**
     * Asset decodes always autoplay and never use the cache. On error, decodeCallback receives
     * null.
     */
    fun playSvga(view: SVGAImageView, assetName: String, decodeCallback: ((SVGAVideoEntity?) -> Unit)? = null, callback: ((Int) -> Unit)? = null) {
        if (TextUtils.isEmpty(assetName)) {
            return
        }

        TryCatchUtils.tryCatch({
            val svgaParser = SVGAParser(view.context!!)
            svgaParser.decodeFromAssets(
                assetName,
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        playSvgaAnimation(view, videoItem, callback)
                        decodeCallback?.invoke(videoItem)
                    }

                    override fun onError() {
                        Printer.error(TAG, "decodeFromAssets error")
                        callback?.invoke(-1)
                        decodeCallback?.invoke(null)
                    }
                }
            )
        }, {
            Printer.errorWithDetail(TAG, "playSvga error", it.toString())
            callback?.invoke(-1)
        })
    }

    /**
     * The finish listener is set anew on each call, and the default callback is an empty lambda.
     */
    fun playSvgaAnimation(view: SVGAImageView, videoItem: SVGAVideoEntity, function: ((Int) -> Unit)? = {}) {
        val drawable = SVGADrawable(videoItem)
        view.setImageDrawable(drawable)
        view.setCallback(object : SVGACallback {
            override fun onFinished() {
                function?.invoke(2)
            }

            override fun onPause() {}
            override fun onRepeat() {}
            override fun onStep(frame: Int, percentage: Double) {}
        }
        )
        // Code 1 is reported before startAnimation is called, so the caller learns of the start
        // first.
        function?.invoke(1)
        view.startAnimation()
    }

    // The callers' other names.
    val instance: SvgaUtil get() = this

    /** Plays the asset [assetName] in [view]. */
    fun load(view: SVGAImageView, assetName: String) = playSvga(view, assetName)

    /** Plays [src] in [view]: from the network when it is an http(s) address, else from the assets. */
    fun loadSvga(view: SVGAImageView, src: String) {
        if (src.startsWith("http://") || src.startsWith("https://")) playSvgaFromRemote(view, src) else playSvga(view, src)
    }
}
