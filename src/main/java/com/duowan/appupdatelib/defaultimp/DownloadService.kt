package com.duowan.appupdatelib.defaultimp

/** Whether a package download is running (one at a time). */
class DownloadService private constructor() {
    companion object {
        @JvmField
        val instance = DownloadService()
    }

    @Volatile
    var isDownloading = false
        internal set
}
