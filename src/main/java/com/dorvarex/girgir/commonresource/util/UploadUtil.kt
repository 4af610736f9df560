package com.dorvarex.girgir.commonresource.util

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.log.LogFacade
import com.dorvarex.girgir.framework.util.AppContextHolder
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Uploads a local file (a path or a file:// URI) and answers the URL it can be fetched from,
 * on the main thread. The file server is stood in for by the app's own storage: the file is
 * stored under files/uploads/<bizType> and its file:// URL is the answer.
 */
class UploadUtil private constructor() {

    interface UploadCallBack {
        fun onSuccess(url: String?)

        fun onFail()
    }

    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun upload(path: String?, bizType: String, extra: String, callback: UploadCallBack?) {
        io.execute {
            val url = try {
                store(path, bizType.ifEmpty { "default" })
            } catch (e: Exception) {
                LogFacade.errorMessage(TAG, "upload $path failed: $e")
                null
            }
            main.post { if (url != null) callback?.onSuccess(url) else callback?.onFail() }
        }
    }

    fun upload(path: String?, callback: UploadCallBack?) = upload(path, "default", "", callback)

    fun venusFar(path: String?, bizType: String, extra: String, callback: UploadCallBack?) =
        upload(path, bizType, extra, callback)

    private fun store(path: String?, bizType: String): String? {
        if (path.isNullOrEmpty()) return null
        val source = if (path.startsWith("file:")) File(Uri.parse(path).path ?: return null) else File(path)
        if (!source.isFile) return null
        val dir = File(AppContextHolder.getAppContext().filesDir, "uploads/$bizType").apply { mkdirs() }
        val target = File(dir, UUID.randomUUID().toString() + "_" + source.name)
        source.copyTo(target, overwrite = true)
        return Uri.fromFile(target).toString()
    }

    /** The uploader's other entry, by its callers' names. */
    object Architecture {
        fun venusNear(): UploadUtil = getInstance()
    }

    companion object {
        private const val TAG = "UploadUtil"
        private val shared by lazy { UploadUtil() }

        @JvmStatic
        fun getInstance(): UploadUtil = shared

        @JvmStatic
        fun getIntance(): UploadUtil = shared

        @JvmStatic
        val architecture: Architecture
            get() = Architecture
    }
}
