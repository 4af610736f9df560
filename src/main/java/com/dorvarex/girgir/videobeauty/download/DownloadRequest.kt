/*
 * Copies each builder value once at construction, so changing the builder afterwards does not
 * alter a request that is already built.
 */
package com.dorvarex.girgir.videobeauty.download

class DownloadRequest(builder: DownloadRequestBuilder) {
    val url: String? = builder.getUrl()
    val directory: String? = builder.getDirectory()
    val priority: Priority? = builder.getPriority()

    val postprocessor: Postprocessor? = builder.getPostprocessor()
    val listener: DownloadListenerAdapter? = builder.getListener()
    val title: CharSequence? = builder.getTitle()
    val retryCount: Int = builder.getRetryCount()
    val fileName: String? = builder.getFileName()
}
