package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

/** Hears an update check start and end. */
interface ICheckListener {
    fun beforeCheck()
    fun afterCheck()
}

/** Hears a package download. */
interface IFileDownloadListener {
    fun onStart()
    fun onProgress(progress: Long, total: Long)
    fun onCompleted(file: File, updateEntity: UpdateEntity)
    fun onError(throwable: Throwable)
}

/** Hears the installer fail to start. */
interface IInstallListener {
    fun onInstallError()
}

/** Hears each update step's state for the statistics. */
interface IReportListener {
    fun report(state: Int, subState: Int)
}

/** The HTTP the update library talks over. */
interface INetWorkService {
    /** POSTs [json] to [url] and answers the response body; throws on a failed request. */
    fun post(url: String, json: String): String

    /** Writes what [url] answers into [file], telling [onProgress] as bytes arrive. */
    fun download(url: String, file: File, onProgress: (Long, Long) -> Unit)
}

/** Asks the server whether a newer version exists. */
interface IUpdateChecker {
    fun checkVersion(url: String, request: RequestEntity, helper: IUpdateHelper)
}

/** Downloads an offered package. */
interface IUpdateDownloader {
    fun startDownload(updateEntity: UpdateEntity, listener: IFileDownloadListener)
    fun cancelDownload()
}
