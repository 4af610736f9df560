package tv.athena.filetransfer.api

/** The file download service (Axis service). */
interface IFileTransferService {
    fun downloadFile(info: DownloadInfo, callback: IFileTransferCallback)

    fun cancel(url: String)
}
