/*
 * Adapts download requests to the file transfer service, which is looked up once per instance.
 * enqueue builds a DownloadInfo from the request and forwards each service callback to the
 * request's listener, and remove cancels by URL.
 */
package app.video.download

import app.axis.AxisServices
import com.dorvarex.girgir.videobeauty.download.DownloadRequest
import com.dorvarex.girgir.videobeauty.download.supplier.IDownloadSupplier
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService

class FileTransferDownloadSupplier : IDownloadSupplier {

    private var fileTransferService: IFileTransferService? =
        AxisServices.getService(IFileTransferService::class.java)

    override fun enqueue(request: DownloadRequest) {
        // url, directory and fileName must be non-null; a null one throws NullPointerException
        // before any download starts.
        val downloadInfo = DownloadInfo(
            request.url!!,
            request.directory!!,
            request.fileName!!,
            false
        )
        // If the service lookup returned null, enqueue does nothing and the listener never
        // receives a callback.
        fileTransferService?.downloadFile(
            downloadInfo,
            object : IFileTransferCallback {
                override fun onCanceled() {
                    request.listener?.onCanceled(request)
                }

                override fun onComplete(result: String) {
                    request.listener?.onCompleted(request)
                }

                override fun onFailure(code: Int, errorInfo: String) {
                    request.listener?.onFailure(request, errorInfo)
                }

                // Pauses are not passed on, and onComplete above drops the result string.
                override fun onPaused() = Unit

                override fun onProgressChange(progress: Int) {
                    request.listener?.onProgressChanged(request, progress)
                }
            }
        )
    }

    override fun remove(url: String) = fileTransferService!!.cancel(url)
}
