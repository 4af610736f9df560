/*
 * Keeps a queue of videos to preload and drives a MediaDownloader through it one entry at a time.
 * init must run first: until then downloader is null and every downloader call here is skipped.
 * startDownload marks an entry started and begins fetching its url. The error, progress and
 * completion callbacks then drop that entry and start the first entry whose hasStartPrepared is
 * still false. Queue reads and changes in the callbacks and in stopAllPrepare happen under a lock
 * on prepareList.
 */
package com.duowan.voice.shortvideo.preload

import android.text.TextUtils
import app.log.LogFacade
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.yy.transvod.downloader.MediaDownloader
import com.yy.transvod.downloader.MediaDownloaderOptions
import com.yy.transvod.downloader.OnDownloaderCompletionListener
import com.yy.transvod.downloader.OnDownloaderErrorListener
import com.yy.transvod.downloader.OnDownloaderProgressUpdateListener
import com.yy.transvod.downloader.OnDownloaderSpeedUpdateListener
import com.yy.transvod.player.DataSource
import java.util.LinkedList

class VideoDownloadManager {

    private var cacheDir = ""

    private var downloader: MediaDownloader? = null

    /**
     * targetPercent is the fraction of the file, from 0 to 1, that counts as preloaded enough;
     * hasStartPrepared separates the running entry from pending ones.
     */
    @DontProguardClass
    data class PrepareVideoInfo(
        var url: String?,
        var duration: Int? = 0,
        var targetPercent: Float = 0.5f,
        var hasStartPrepared: Boolean = false
    )

    /**
     * Queue order decides what is preloaded next: each advance picks the first entry not yet
     * started.
     */
    private var prepareList = LinkedList<PrepareVideoInfo>()

    fun stopDownload(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            LogFacade.info(TAG, "stopDownloadMedia url=$url")
            // Builds a fresh DataSource from the url, so the stop is matched by url rather than by
            // a kept reference.
            downloader?.stopDownloadMedia(DataSource(url, 0))
        }
    }

    /**
     * Stops every queued url, started or not, and then clears the queue so no callback can advance
     * to another entry.
     */
    fun stopAllPrepare() {
        LogFacade.info(TAG, "stopAllPrepareMedia")
        synchronized(prepareList) {
            val list = prepareList.filter {
                !TextUtils.isEmpty(it.url)
            }
            list.forEach {
                stopDownload(it.url)
            }
            prepareList.clear()
        }
    }

    /**
     * A null info, as passed when no pending entry is left, ends the preload chain.
     */
    fun startDownload(info: PrepareVideoInfo?) {
        info ?: return

        LogFacade.info(TAG, "startDownloadMedia url=${info.url}")
        info.hasStartPrepared = true

        // The same listener objects are set again on each start, so registering them twice does no
        // harm.
        downloader?.setOnDownloadErrorListener(errorListener)
        downloader?.setOnDownloadProgressListener(progressListener)
        downloader?.setOnDownloadSpeedListener(speedListener)
        downloader?.setOnDownloaderCompletionListener(completionListener)

        downloader?.startDownloadMedia(DataSource(info.url, 0))
    }

    fun init(dir: String) {
        cacheDir = dir
        LogFacade.info(TAG, "init cacheDir:$dir")
        downloader = MediaDownloader(MediaDownloaderOptions(cacheDir, AppManager.getAppContext(), null))
    }

    /**
     * On failure only the started entry for that url is dropped, and the queue moves on to the
     * next pending entry.
     */
    private val errorListener = OnDownloaderErrorListener { p0, p1, p2, p3 ->
        LogFacade.info(TAG, "onDownloaderError p1:$p1 p2:$p2 p3:$p3")
        synchronized(prepareList) {
            val first = prepareList.firstOrNull { it.url == p1 && it.hasStartPrepared }
            if (first != null) {
                prepareList.remove(first)
            }
            val next = prepareList.firstOrNull { !it.hasStartPrepared }
            startDownload(next)
        }
    }

    /**
     * For example, offset 600 of totalSize 1000 gives 0.6, which reaches the default 0.5, so the
     * entry is dropped. With totalSize 0 the float ratio is NaN for offset 0 and does not advance,
     * or Infinity for a larger offset and does.
     */
    private val progressListener = OnDownloaderProgressUpdateListener { _, p1, offset, totalSize ->
        LogFacade.info(TAG, "onDownloaderProgressUpdate p1:$p1 offset:$offset totalSize:$totalSize")
        synchronized(prepareList) {
            val first = prepareList.firstOrNull { it.url == p1 && it.hasStartPrepared }
            // Enough of this video is cached; move on to the next pending one.
            first?.takeIf {
                offset / totalSize.toFloat() >= it.targetPercent
            }?.let {
                LogFacade.info(TAG, "onDownloaderProgressUpdate to targetPercent")
                prepareList.remove(it)

                val next = prepareList.firstOrNull { !it.hasStartPrepared }
                // If the next pending entry has the same url, the running download already serves
                // it, so it is only marked started instead of being stopped and restarted.
                if (p1 != next?.url) {
                    stopDownload(p1)
                    startDownload(next)
                } else {
                    next?.hasStartPrepared = true
                }
            }
        }
    }

    private val speedListener = OnDownloaderSpeedUpdateListener { _, p1, downloadSpeed, accumulateSize ->
        LogFacade.info(TAG, "onDownloaderSpeedUpdate p1:$p1 p2:$downloadSpeed p3:$accumulateSize")
    }

    /**
     * Completion does not check hasStartPrepared and removes every entry with this url, duplicates
     * included.
     */
    private val completionListener = OnDownloaderCompletionListener { p0, p1 ->
        LogFacade.info(TAG, "onDownloaderCompletion p0:$p1")
        synchronized(prepareList) {
            val first = prepareList.firstOrNull {
                it.url == p1
            }

            first?.let {
                val list = prepareList
                val remList = list.filter {
                    it.url == first.url
                }
                list.removeAll(remList)

                val next = prepareList.firstOrNull { !it.hasStartPrepared }
                // When no pending entry is left, next is null and startDownload returns at once.
                if (p1 != next?.url) {
                    startDownload(next)
                }
            }
        }
    }



    companion object {
        @Volatile
        private var instance: VideoDownloadManager? = null

        var TAG = "VideoDownloadManager"
            private set

        /**
         * Returns a new instance on each call; only getInstance stores one to share.
         */
        fun buildInstance(): VideoDownloadManager {
            LogFacade.info(TAG, "buildInstance")
            return VideoDownloadManager()
        }

        // Double-checked locking around the lazily created shared instance.
        fun getInstance(): VideoDownloadManager {
            return instance ?: synchronized(this) {
                instance ?: buildInstance().also { instance = it }
            }
        }
    }


}
