/*
 * Downloads a beauty or filter zip archive, unpacks it and records the outcome on a
 * BeautyFileWrapper, reporting to an optional listener. downloadBeautyFile is the entry point: its
 * coroutine reuses a local zip whose MD5 matches the wrapper's md5, or else suspends in
 * startDownload until the download manager calls back, then hands the archive to unzipBeautyFile
 * or unzipFilterPack according to the unzip type. The wrapper is the shared state: each stage sets
 * its fileState and the next stage reads it to choose what to do. The filter path also calls
 * readFilterParam to take the image path and LUT intensity from the unpacked files.
 */
package com.dorvarex.girgir.videobeauty.repository

import android.text.TextUtils
import android.util.Log
import androidx.annotation.IntDef
import log.LogUtil
import com.dorvarex.girgir.framework.util.DispatcherUtil
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper
import com.dorvarex.girgir.videobeauty.bean.filter.LutConfig
import com.dorvarex.girgir.videobeauty.download.DownloadListenerAdapter
import com.dorvarex.girgir.videobeauty.download.DownloadManager
import com.dorvarex.girgir.videobeauty.download.DownloadRequest
import com.dorvarex.girgir.videobeauty.download.DownloadRequestBuilder
import com.dorvarex.girgir.videobeauty.utils.FileUtils
import com.dorvarex.girgir.videobeauty.utils.VideoBeautyLog
import com.dorvarex.girgir.videobeauty.utils.ZipUtils
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import tv.athena.util.encode.MD5FileUtils

open class BeautyDataManager {
    companion object {
        val TAG = BeautyDataManager::class.java.simpleName

        // values of [UnzipFileType]
        const val BEAUTY_FILE = 1
        const val FILTER_PACK = 2

        /**
         * Callback with empty default bodies, so a caller overrides only the events it needs;
         * onProcessEnd receives the wrapper whatever its final state, while onProcessError fires
         * only when an exception escapes the flow.
         */
        open class DownloadStatusListener {
            open fun onProcessEnd(wrapper : BeautyFileWrapper){}

            open fun onProcessError(){}
        }

        /**
         * unzip file flag
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(BEAUTY_FILE, FILTER_PACK)
        annotation class UnzipFileType
    }

    /**
     * write filter param from filterPackFile to filterEffectItem
     */
    open fun readFilterParam(filterPackFile: File, filterEffectItem: BeautyFileWrapper) {
        //read filter param from
        //1. .png file
        //2. .config file
        filterPackFile.listFiles()?.let {
            // listFiles returns null when the path is not a readable directory, in which case the
            // wrapper is left untouched.
            VideoBeautyLog.debug(TAG, "readFilterParam: ${filterPackFile.name}")
            it.forEach {
                VideoBeautyLog.debug(TAG, "->${it.name}")
                //read .png file
                if (it.absolutePath.endsWith(".png")) {
                    // If several .png files are present, the last one met wins, and File.listFiles
                    // gives no ordering guarantee.
                    filterEffectItem.beautyFilePath = it.absolutePath
                }
                //read .config file
                if (it.absolutePath.endsWith(".config")) {
                    // A null config from loadLutConfig falls back to an empty intensity string
                    // rather than leaving the previous value.
                    filterEffectItem.lutIntensity = loadLutConfig(it.absolutePath)?.lutIntensity ?: ""
                }
            }
        }
    }

    fun downloadBeautyFile(
        downloadItem: BeautyFileWrapper,
        zipFilePath: String,
        unzipFileTargetDir: String,
        @UnzipFileType unzipFileType: Int,
        downloadSaveDir: String,
        downloadSaveFileName: String,
        downloadStatusListener: DownloadStatusListener? = null
    ) {
        // Returns early without calling either listener method, so a caller waiting on the
        // listener gets no signal for a nameless or URL-less item.
        if (downloadItem.name == null || TextUtils.isEmpty(downloadItem.url)){
            VideoBeautyLog.debug(TAG, "downloadFilterZipFile, bud null params")
            return
        }
        GlobalScope.launch(DispatcherUtil.getDispatcher()) {
            try {
                downloadItem.apply {
                    flow<BeautyFileWrapper> {
                        VideoBeautyLog.debug(TAG, "** check local zip file")
                        val zipFile = File(zipFilePath)
                        // The cached zip is reused only when its MD5 matches the expected one
                        // ignoring case; any mismatch or missing file falls through to a fresh
                        // download into downloadSaveDir.
                        if(zipFile.exists() && MD5FileUtils.getFileMD5String(zipFile).equals(downloadItem.md5, true)){
                            fileState = BeautyFileWrapper.FileState.DOWNLODED
                            VideoBeautyLog.debug(TAG, "** zip file exist, unzip: ${name} state=${fileState}")
                            emit(downloadItem)
                        }else{
                            VideoBeautyLog.debug(TAG, "** zip file not exit or md5 not match")
                            fileState = BeautyFileWrapper.FileState.DOWNLAODING
                            // startDownload suspends here and returns the same wrapper with
                            // fileState set to DOWNLODED or FAIL by the download callback.
                            emit(startDownload(downloadItem, downloadSaveDir, downloadSaveFileName))
                        }
                    }.map {
                        if (it.fileState == BeautyFileWrapper.FileState.DOWNLODED) {
                            VideoBeautyLog.debug(
                                TAG,
                                "** unzip start: ${it.name}, file type $unzipFileType.")
                            // A type other than BEAUTY_FILE or FILTER_PACK matches no branch, so
                            // the item reaches the listener still in DOWNLODED state.
                            when (unzipFileType) {
                                BEAUTY_FILE -> unzipBeautyFile(it, zipFilePath, unzipFileTargetDir)
                                FILTER_PACK -> unzipFilterPack(it, zipFilePath, unzipFileTargetDir)
                            }
                        }else{
                            // A failed download is reported as NONE, not FAIL: for example a
                            // network failure sets FAIL in startDownload, this line turns it into
                            // NONE, and onProcessEnd sees NONE.
                            it.fileState = BeautyFileWrapper.FileState.NONE
                        }
                        it
                    }.flowOn(DispatcherUtil.getDispatcher())
                        .onEach {
                            VideoBeautyLog.debug(TAG, "** Process end: ${it.name} ->${it.fileState}")
                            // flowOn only changes the context of operators above it, so the first
                            // flowOn runs the builder and map on DispatcherUtil's dispatcher, the
                            // second runs this onEach on Dispatchers.IO, and collect itself runs
                            // in the launch context.
                            downloadStatusListener?.onProcessEnd(it)
                        }
                        .flowOn(Dispatchers.IO)
                        .collect()
                }
            } catch (e: Exception) {
                // Catches exceptions thrown anywhere in the flow, including MD5 hashing, unzipping
                // and the listener's own onProcessEnd.
                VideoBeautyLog.debug(TAG, "**** Process error ****\n" + Log.getStackTraceString(e))
                downloadStatusListener?.onProcessError()
            }finally {
                VideoBeautyLog.debug(TAG, "downloadBeautyFile done.")
            }
        }
    }

    /**
     * unzip zip file to [unzipFileTargetDir] and read the filter params from it
     */
    open fun unzipFilterPack(
        downloadItem: BeautyFileWrapper,
        needUnzipFilePath: String,
        unzipFileTargetDir: String
    ) {
        val targetDir = File(unzipFileTargetDir)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        // A result below 1 from ZipUtils.unzip is taken as failure; the item is marked FAIL and no
        // filter parameters are read.
        if (ZipUtils.unzip(needUnzipFilePath, unzipFileTargetDir) < 1) {
            VideoBeautyLog.debug(TAG, "** unzipFile error:${downloadItem.name}")
            downloadItem.fileState = BeautyFileWrapper.FileState.FAIL
            return
        }
        // Must run after unzipping and before the state becomes DONE, since it scans the extracted
        // files in targetDir.
        readFilterParam(targetDir, downloadItem)
        VideoBeautyLog.debug(TAG, "** unzipFile success:${downloadItem.name} ->$unzipFileTargetDir")
        downloadItem.fileState = BeautyFileWrapper.FileState.DONE
        FileUtils.deleteDir(unzipFileTargetDir)
    }

    /**
     * return [LutConfig] for [configFilePath], for now a fixed default
     */
    open fun loadLutConfig(configFilePath: String) : LutConfig? {
        //TODO 获取配置文件
        return LutConfig().apply {
            lutIntensity = "0.75"
        }
    }

    /**
     * Bridges the callback-based DownloadManager into a suspend call; the coroutine stays
     * suspended until one of the two listener callbacks resumes it.
     */
    suspend fun startDownload(downloadItem: BeautyFileWrapper, saveDirPath: String, saveFileName: String): BeautyFileWrapper =
        suspendCoroutine {
            VideoBeautyLog.debug(TAG, "startDownLoad on ${Thread.currentThread().name} saveDirPath ${saveDirPath}, saveFileName ${saveFileName}")
            val downloadRequest = DownloadRequestBuilder.newBuilder(downloadItem.url) //DownloadRequest
                .setDirectory(saveDirPath)
                .setFileName(saveFileName)
                .setListener(object : DownloadListenerAdapter() {
                    // Both callbacks resume with the same wrapper, so success or failure is told
                    // apart only by the fileState set just before resuming.
                    override fun onCompleted(request: DownloadRequest) {
                        downloadItem.fileState = BeautyFileWrapper.FileState.DOWNLODED
                        it.resume(downloadItem)
                    }

                    override fun onFailure(request: DownloadRequest, errorMsg: String) {
                        LogUtil.LogFacade.info(TAG, "download failed. errorMsg $errorMsg.")
                        downloadItem.fileState = BeautyFileWrapper.FileState.FAIL
                        it.resume(downloadItem)
                    }
                })
                .build()
            // Enqueue happens after the listener is attached, so a callback cannot be missed by
            // being registered too late.
            DownloadManager.getInstance().enqueue(downloadRequest)
        }

    /**
     * unzip zip file to [unzipFileTargetDir] and use it as the beauty file path
     */
    fun unzipBeautyFile(
        downloadItem: BeautyFileWrapper,
        needUnzipFilePath: String,
        unzipFileTargetDir: String
    ) {
        val targetDir = File(unzipFileTargetDir)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        if (ZipUtils.unzip(needUnzipFilePath, unzipFileTargetDir) < 1) {
            VideoBeautyLog.debug(TAG, "** unzipFile error:${downloadItem.name}")
            downloadItem.fileState = BeautyFileWrapper.FileState.FAIL
            return
        }
        VideoBeautyLog.debug(TAG, "** unzipFile success:${downloadItem.name} ->$unzipFileTargetDir")
        downloadItem.fileState = BeautyFileWrapper.FileState.DONE
        // For plain beauty files the extraction directory itself, not a file inside it, becomes
        // the beauty file path.
        downloadItem.beautyFilePath = unzipFileTargetDir
        FileUtils.deleteDir(unzipFileTargetDir)
    }

}
