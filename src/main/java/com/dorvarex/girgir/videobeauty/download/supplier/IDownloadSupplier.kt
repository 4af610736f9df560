/*
 * A download backend must accept requests and remove one by a string key.
 */
package com.dorvarex.girgir.videobeauty.download.supplier

import com.dorvarex.girgir.videobeauty.download.DownloadRequest

interface IDownloadSupplier {
    fun enqueue(request: DownloadRequest)
    fun remove(key: String)
}
