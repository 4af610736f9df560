/*
 * These are the callbacks that report a download request's completion, cancellation, failure
 * message and progress.
 */
package com.dorvarex.girgir.videobeauty.download

interface DownloadListener {
    fun onCompleted(request: DownloadRequest)
    fun onCanceled(request: DownloadRequest)
    fun onFailure(request: DownloadRequest, errorMsg: String)
    fun onProgressChanged(request: DownloadRequest, progress: Int)
}
