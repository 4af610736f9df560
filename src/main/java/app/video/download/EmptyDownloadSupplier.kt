/*
 * Implements the download supplier as a no-op: enqueue and remove accept their arguments and do
 * nothing.
 */
package app.video.download

import com.dorvarex.girgir.videobeauty.download.DownloadRequest
import com.dorvarex.girgir.videobeauty.download.supplier.IDownloadSupplier

class EmptyDownloadSupplier : IDownloadSupplier {
    override fun enqueue(request: DownloadRequest) = Unit

    override fun remove(url: String) = Unit
}
