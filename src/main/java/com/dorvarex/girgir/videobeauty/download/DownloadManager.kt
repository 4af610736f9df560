/*
 * Holds one process-wide instance, created lazily under synchronization, that hands each request
 * to a replaceable supplier, which starts as the default one.
 */
package com.dorvarex.girgir.videobeauty.download

import com.dorvarex.girgir.videobeauty.download.supplier.IDownloadSupplier

class DownloadManager {

    companion object {
        private val instance: Lazy<DownloadManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }

        fun getInstance() = instance.value
    }

    var supplier: IDownloadSupplier? = DownloadSuppliers.DefaultDownloadSupplier()

    fun enqueue(request: DownloadRequest) {
        // Throws NullPointerException if supplier has been set to null.
        supplier!!.enqueue(request)
    }

}
