/*
 * Describes one transfer by its URL, with a mutable status defaulting to 0 and optional download
 * or upload info.
 */
package filetransfer.model

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

data class FileTransferTask(
        val url:String,
        var status:Int = 0, // 状态
        val type:Int = 0,
        val downloadInfo: DownloadInfo? = null,
        val uploadInfo: UploadInfo? = null
)
