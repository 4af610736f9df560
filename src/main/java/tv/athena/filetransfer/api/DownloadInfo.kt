package tv.athena.filetransfer.api

/** One file to download: from [url] into [filePath]/[fileName]; [id] tells downloads apart. */
data class DownloadInfo(
    val url: String,
    val filePath: String,
    val fileName: String,
    val isContinue: Boolean = false,
    val id: Long = 0L
)
