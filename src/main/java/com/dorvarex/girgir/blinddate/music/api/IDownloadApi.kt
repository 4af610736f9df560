/*
 * Declares local music download operations, with each task identified by its url and tag together.
 */
package com.dorvarex.girgir.blinddate.music.api

import androidx.annotation.WorkerThread

/**
 * 本地音乐下载
 */
interface IDownloadApi {
    /**
     * Must be called off the main thread.
     */
    @WorkerThread
    fun remove(url: String, tag: String, deleteFile: Boolean)
    fun pause(url: String, tag: String)
    fun enqueue(url: String, tag: String)
    fun enqueue(url: String, tag: String, listener: IDownloadListener)
    fun getTaskInfo(url: String, tag: String): DownloadTaskInfo
}
