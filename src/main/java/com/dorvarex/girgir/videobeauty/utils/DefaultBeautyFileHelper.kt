/*
 * Copies the primary and secondary default beauty files from app assets into a beauty folder under
 * the cache directory, all inside one CoroutinesTask. A file already on disk is not copied again.
 * The task stores each file's path for the two getters. The paths are assigned inside the task, so
 * callers only see them once it has reached those steps. The task finishes by initialising the
 * empty sticker.
 */
package com.dorvarex.girgir.videobeauty.utils

import android.util.Log
import beauty.PreloadConfig
import com.dorvarex.girgir.videobeauty.repository.StickerDataManager
import app.crash.TryCatchUtils
import tv.athena.util.AppContextHolder
import tv.athena.util.taskexecutor.CoroutinesTask

object DefaultBeautyFileHelper {

    private const val TAG = "DefaultBeautyFileHelper"
    private const val BEAUTY_FOLDER = "beauty"

    private var currentConfig: PreloadConfig? = null
    /**
     * Null until a preload with a non-empty name reaches the assignment. A later preload
     * overwrites it.
     */
    private var primaryFilePath: String? = null
    private var secondaryFilePath: String? = null

    /**
     * 预加载
     */
    fun preloadBeautyFile(config: PreloadConfig) {
        currentConfig = config
        VideoBeautyLog.debug(TAG, ">>> new preloadBeautyFile task <<<")
        CoroutinesTask {
            val cacheDirPath: String? = AppContextHolder.getAppContext()?.cacheDir?.path
            val primaryFileInnerName = config.primaryFileName
            // The primary copy needs both a file name and a cache dir path. If either is null or
            // empty, the file is skipped and primaryFilePath keeps its previous value.
            if (!primaryFileInnerName.isNullOrEmpty() && !cacheDirPath.isNullOrEmpty()) {
                primaryFilePath = "$cacheDirPath/$BEAUTY_FOLDER/${config.primaryFileName}"
                // Because of the existence check, each file is copied at most once. markCompleted
                // runs only if copyAssets did not throw.
                if (!FileUtils.exists(primaryFilePath)) {
                    // A copy failure is caught and logged, so the secondary file and the sticker
                    // init still run.
                    TryCatchUtils.tryCatch({
                        VideoBeautyLog.debug(TAG, "preloadDefault file {$primaryFilePath}, do copy")
                        AssetCopyUtils.copyAssets(AppContextHolder.getAppContext(), config.primaryFileName, primaryFilePath)
                        FileUtils.markCompleted(primaryFilePath)
                    }, {
                        VideoBeautyLog.debug(
                            TAG,
                            "preloadDefault file task error:\n ${Log.getStackTraceString(it)}"
                        )
                    })
                } else {
                    VideoBeautyLog.debug(TAG, "preloadDefault file {$primaryFilePath} is exist, ignore copy")
                }
            }
            val secondaryFileInnerName = config.secondaryFileName
            // Same copy-once flow as the primary file, keyed on the secondary name.
            if (!secondaryFileInnerName.isNullOrEmpty()) {
                secondaryFilePath = "$cacheDirPath/$BEAUTY_FOLDER/${config.secondaryFileName}"
                if (!FileUtils.exists(secondaryFilePath)) {
                    TryCatchUtils.tryCatch({
                        VideoBeautyLog.debug(TAG, "preloadDefault file $secondaryFilePath, do copy")
                        AssetCopyUtils.copyAssets(AppContextHolder.getAppContext(), config.secondaryFileName, secondaryFilePath)
                        FileUtils.markCompleted(secondaryFilePath)
                    }, {
                        VideoBeautyLog.debug(
                            TAG,
                            "preloadDefault file task error:\n ${Log.getStackTraceString(it)}"
                        )
                    })
                } else {
                    VideoBeautyLog.debug(TAG, "preloadDefault file $secondaryFilePath is exist, ignore copy")
                }
            }
            // Runs after both copy attempts, whether or not they succeeded.
            StickerDataManager.initEmptySticker()
            // The task's result is true no matter what happened to the copies.
            true
        }.run()
    }

    fun getPrimaryPath() = primaryFilePath

    fun getSecondaryPath() = secondaryFilePath
}
