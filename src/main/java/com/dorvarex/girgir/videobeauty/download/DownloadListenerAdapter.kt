/*
 * Cancellation and progress get empty bodies, so subclasses implement only completion and failure.
 */
package com.dorvarex.girgir.videobeauty.download

abstract class DownloadListenerAdapter : DownloadListener {
    override fun onCanceled(request: DownloadRequest) {}
    override fun onProgressChanged(request: DownloadRequest, progress: Int) {}
}
