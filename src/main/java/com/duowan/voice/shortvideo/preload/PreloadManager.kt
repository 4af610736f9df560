/*
 * Preloads the opening part of up to two short videos into a disk cache through one
 * MediaDownloader. A single shared instance reads the play config, chooses a cache folder and
 * builds the downloader. startPreload replaces the pending queue and starts entries; no download
 * begins unless setPlaying(true) has been called. The downloader's error, progress and completion
 * callbacks share prepareList under its lock: each drops the entry that failed, reached its target
 * or finished, then starts the next entry not yet started. Callbacks that arrive after
 * stopAllPrepareMedia clears isDownloading, and before the next startDownloadMedia sets it again,
 * are ignored.
 */
package com.duowan.voice.shortvideo.preload

import android.text.TextUtils
import app.cache.CacheDirs
import app.log.LogFacade
import com.duowan.voice.shortvideo.play.entity.ShortVideoPlayConfig
import com.girgir.proto.svc.liveplay.nano.VideoUserInfo
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.DeviceUuidUtil
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.yy.transvod.downloader.MediaDownloader
import com.yy.transvod.downloader.MediaDownloaderOptions
import com.yy.transvod.downloader.OnDownloaderCompletionListener
import com.yy.transvod.downloader.OnDownloaderErrorListener
import com.yy.transvod.downloader.OnDownloaderProgressUpdateListener
import com.yy.transvod.downloader.OnDownloaderSpeedUpdateListener
import com.yy.transvod.player.DataSource
import java.io.File
import java.util.LinkedList
import kotlin.math.min
import tv.athena.core.sly.Sly
import tv.athena.util.NetworkUtils

class PreloadManager {

    companion object {
        @Volatile
        private var instance: PreloadManager? = null

        var TAG = "PreloadManager"

        /**
         * The first read skips the lock. The second read inside synchronized ensures that two
         * racing threads build only one instance.
         */
        fun getOrCreateInstance(): PreloadManager {
            return instance ?: synchronized(this) {
                instance ?: buildInstance().apply { instance = this }
            }
        }

        /**
         * Builds a new manager each call without storing it in instance. Only getOrCreateInstance
         * hands out the shared one.
         */
        fun buildInstance(): PreloadManager {
            LogFacade.info(TAG, "buildInstance")
            return PreloadManager()
        }
    }

    /**
     * Pending preload entries in queue order. The list itself is also the lock that guards every
     * change to the queue.
     */
    private var prepareList = LinkedList<PrepareVideoInfo>()
    private var cacheDir = ""
    /**
     * While false, startDownloadMedia returns before any download starts.
     */
    private var isPlaying = false
    private var playConfig: ShortVideoPlayConfig? = null
    /**
     * Cleared when the queue is reset and set on every startDownloadMedia call. The callbacks
     * check it so they do not act on a queue that was just discarded.
     */
    private var isDownloading = false
    private var downloader: MediaDownloader? = null
    private var currentUrl: String? = null

    init {
        // A missing or empty external cache path falls back to the app cache folder from
        // CacheDirs. Either way the folder is named video_cache.
        val str = AppManager.getAppContext().externalCacheDir?.path ?: ""
        if (str.isNotEmpty()) {
            cacheDir = File(str + File.separator + "video_cache").absolutePath
        } else {
            cacheDir =
                CacheDirs.getCacheFile(AppManager.getAppContext(), false, "video_cache").absolutePath
        }
        playConfig = AppConfigV2.getValue(
            AppConfigKey.SHORT_VIDEO_PLAY_CONFIG,
            ShortVideoPlayConfig::class.java
        )
        // The instance subscribes to Sly events only when preloading is enabled in the config.
        if (playConfig?.preloadEnable == true) {
            Sly.subscribe(this)
        }
        LogFacade.info(TAG, "init isEnable:${playConfig?.preloadEnable} cacheDir:$cacheDir")
        downloader = MediaDownloader(
            MediaDownloaderOptions(
                cacheDir,
                AppManager.getAppContext(), null
            )
        )
    }


    /**
     * targetPercent is the fraction of a file's bytes to download before moving on.
     * hasStartPrepared marks entries already handed to the downloader, so the callbacks can find
     * the next one.
     */
    @DontProguardClass
    data class PrepareVideoInfo(
        var url: String?,
        var duration: Int? = 0,
        var targetPercent: Float = 0.5f,
        var hasStartPrepared: Boolean = false
    )

    // 设置是否播放状态
    fun setPlaying(playing: Boolean) {
        this.isPlaying = playing
        LogFacade.info(TAG, "setPlaying:$playing")
    }

    /**
     * Empty URLs and currentUrl are never stopped.
     */
    private fun stopDownloadMedia(url: String?) {
        if (!TextUtils.isEmpty(url) && url != currentUrl) {
            LogFacade.info(TAG, "stopDownloadMedia url=$url")
            downloader?.stopDownloadMedia(DataSource(url, 0))
        }
    }

    fun startPreload(videoUserInfo: VideoUserInfo) {
        LogFacade.info(
            TAG,
            "startPreload: " + videoUserInfo.videoId + " " + videoUserInfo.videoUrl + " " + DeviceUuidUtil.md5(
                videoUserInfo.videoUrl
            )?.uppercase()
        )

        val videoList = listOf(videoUserInfo)
        startPreload(videoList)
    }

    fun startPreload(videoList: List<VideoUserInfo>) {
        // Returns early only when preloadEnable is explicitly false. A missing config does not
        // stop preloading.
        if (playConfig?.preloadEnable == false) {
            return
        }
        if (!isNetworkEnabled()) {
            LogFacade.info(TAG, "startPreload network not enable")
            return
        }

        LogFacade.info(TAG, "startPreload isWifi:${isWifi()} isPlaying:$isPlaying")

        val list = videoList.filter { !TextUtils.isEmpty(it.videoUrl) }

        // The previous queue is stopped and cleared first, so the queue then holds only this
        // call's videos.
        stopAllPrepareMedia()

        val tempList = LinkedList<PrepareVideoInfo>()
        LogFacade.info(TAG, "startDownloadMedia list size=${list.size}")
        // At most two entries are queued. For example, five videos with non-empty URLs queue only
        // the first two, each using preloadPercent or 0.5 when the config has none.
        for (i in 0 until min(list.size, 2)) {
            tempList.add(
                PrepareVideoInfo(
                    list[i].videoUrl,
                    list[i].duration,
                    playConfig?.preloadPercent ?: 0.5f
                ).also {
                    LogFacade.info(
                        TAG,
                        "ADD TEMPLIST targetPercent:${it.targetPercent} ${it.url}"
                    )
                })
        }

        synchronized(prepareList) {
            prepareList.addAll(tempList)
            // While playing, only the first entry starts here; the second waits until a callback
            // frees the downloader.
            val size = if (!isPlaying()) min(2, list.size) else 1
            prepareList.forEachIndexed { index, info ->
                if (index < size) {
                    startDownloadMedia(info)
                }
            }
        }
    }

    private fun stopAllPrepareMedia() {
        isDownloading = false
        LogFacade.info(TAG, "stopAllPrepareMedia")
        synchronized(prepareList) {
            prepareList.filter { !TextUtils.isEmpty(it.url) }.forEach { stopDownloadMedia(it.url) }
            prepareList.clear()
        }
    }

    private fun startDownloadMedia(info: PrepareVideoInfo?) {
        LogFacade.info(TAG, "startDownloadMedia isPlaying:$isPlaying")
        // Set before the checks, so an early return still re-enables the callbacks.
        isDownloading = true
        if (!isPlaying) {
            return
        }
        // A null info comes from the callbacks when no unstarted entry remains, and ends the
        // chain.
        if (info == null) {
            return
        }
        LogFacade.info(TAG, "startDownloadMedia url=${info.url}")
        info.hasStartPrepared = true
        // The listeners are attached again before each download starts.
        downloader?.setOnDownloadErrorListener(onErrorListener)
        downloader?.setOnDownloadProgressListener(onProgressListener)
        downloader?.setOnDownloadSpeedListener(onSpeedListener)
        downloader?.setOnDownloaderCompletionListener(onCompletionListener)
        downloader?.startDownloadMedia(DataSource(info.url, 0))
    }

    /**
     * Drops the failed entry if it had been started, then starts the first unstarted entry, if
     * there is one.
     */
    private val onErrorListener: OnDownloaderErrorListener =
        OnDownloaderErrorListener { _, p1, p2, p3 ->
            LogFacade.info(TAG, "onDownloaderError p1:$p1 p2:$p2 p3:$p3")
            if (!isDownloading) {
                return@OnDownloaderErrorListener
            }
            synchronized(prepareList) {
                prepareList.firstOrNull { it.url == p1 && it.hasStartPrepared }?.let {
                    prepareList.remove(it)
                }
                val next = prepareList.firstOrNull { !it.hasStartPrepared }
                startDownloadMedia(next);
            }
        }

    /**
     * Example: offset 600000 of totalSize 1000000 gives 0.6, which meets a 0.5 target. The entry
     * is removed, its download is stopped, and the next unstarted entry starts.
     */
    private val onProgressListener: OnDownloaderProgressUpdateListener =
        OnDownloaderProgressUpdateListener { _, p1, p2, p3 ->
            LogFacade.info(TAG, "onDownloaderProgressUpdate p1:$p1 offset:$p2 totalSize:$p3")
            synchronized(prepareList) {
                prepareList.firstOrNull { it.url == p1 && it.hasStartPrepared }?.let { item ->
                    if (p1 != currentUrl && isDownloading && p2.toFloat() / p3 >= (item.targetPercent)) {
                        LogFacade.info(TAG, "onDownloaderProgressUpdate to targetPercent")
                        prepareList.remove(item)
                        val next = prepareList.firstOrNull { !it.hasStartPrepared }
                        // If the next entry has the same URL, its download is already running. It
                        // is only marked as started, so it is not stopped and restarted.
                        if (p1 != next?.url) {
                            stopDownloadMedia(p1)
                            startDownloadMedia(next);
                        } else {
                            next?.hasStartPrepared = true
                        }
                    }
                }
            }
        }

    private val onSpeedListener = OnDownloaderSpeedUpdateListener { _, p1, p2, p3 ->
        LogFacade.info(TAG, "onDownloaderSpeedUpdate p1:$p1 p2:$p2 p3:$p3")
    }

    /**
     * Unlike the other callbacks, this one does not require hasStartPrepared.
     */
    private val onCompletionListener = OnDownloaderCompletionListener { _, p1 ->
        LogFacade.info(TAG, "onDownloaderCompletion p0:$p1")
        if (p1 != currentUrl && isDownloading) {
            synchronized(prepareList) {
                prepareList.firstOrNull { it.url == p1 }?.let { item ->
                    prepareList.filter { it.url == item.url }.forEach {
                        prepareList.remove(it)
                    }
                    val next = prepareList.firstOrNull { !it.hasStartPrepared }
                    // The next entry is skipped when its URL is the one that just finished.
                    if (p1 != next?.url) {
                        startDownloadMedia(next);
                    }
                }
            }

        }
    }

    private fun isWifi(): Boolean {
        return NetworkUtils.isWifi(AppManager.getAppContext())
    }

    private fun isPlaying(): Boolean {
        return isPlaying
    }

    private fun isNetworkEnabled(): Boolean {
        return NetworkUtils.isNetworkAvailable(AppManager.getAppContext())
    }

    /**
     * Returns the folder chosen in init, the same one passed to the downloader's options.
     */
    fun getCacheDirectory(): String {
        return cacheDir
    }
}
