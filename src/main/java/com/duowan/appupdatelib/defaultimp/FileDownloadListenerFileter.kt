/*
 * Wraps a download listener so each event is posted to the main thread in arrival order. The
 * report listener is told first: state 4 with sub-state 0 on start, 1 on completion and 2 on
 * error. Progress events pass on without a report.
 */
package com.duowan.appupdatelib.defaultimp

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.UpdateManager
import java.io.File

/**
 * Passes a download's events to [listener] on the main thread, and reports its start, end and
 * failure (state 4) to the library's report listener.
 */
class FileDownloadListenerFileter(
    private val context: Context,
    private val updateEntity: UpdateEntity,
    private val listener: IFileDownloadListener
) : IFileDownloadListener {
    /**
     * Bound to the main looper, so events raised on the worker thread reach the listener on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onStart() {
        handler.post { UpdateManager.instance.reportListener?.report(4, 0); listener.onStart() }
    }

    override fun onProgress(progress: Long, total: Long) {
        handler.post { listener.onProgress(progress, total) }
    }

    override fun onCompleted(file: File, updateEntity: UpdateEntity) {
        handler.post { UpdateManager.instance.reportListener?.report(4, 1); listener.onCompleted(file, updateEntity) }
    }

    override fun onError(throwable: Throwable) {
        handler.post { UpdateManager.instance.reportListener?.report(4, 2); listener.onError(throwable) }
    }
}
