package com.dorvarex.girgir.blinddate.music.api

/** Progress of one download of IDownloadApi. */
interface IDownloadListener {
    fun onProgress(url: String, progress: Float)
    fun onComplete(url: String, path: String)
    fun onError(url: String, error: String)
}
