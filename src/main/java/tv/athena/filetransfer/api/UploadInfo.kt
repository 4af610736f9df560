package tv.athena.filetransfer.api

/** One file to upload: the local file at [filePath] to [url]; [id] tells uploads apart. */
data class UploadInfo(
    val url: String,
    val filePath: String,
    val id: Long = 0L
)
