/*
 * Collects download settings through chained setters that each return the same builder. It then
 * produces a DownloadRequest, whose constructor reads the values back through the getters. build
 * creates a request only after validate accepts the url.
 */
package com.dorvarex.girgir.videobeauty.download

import android.text.TextUtils

class DownloadRequestBuilder {
    companion object {
        /**
         * Equivalent to a new builder followed by setUrl; a null url is accepted here and rejected
         * only when validating.
         */
        fun newBuilder(url: String?): DownloadRequestBuilder = DownloadRequestBuilder().setUrl(url)

        const val MODE_SINGLE = 1
        const val MODE_MULTI = 2
    }

    private var postprocessor: Postprocessor? = null
    private var url: String? = null
    private var priority: Priority? = null
    private var retryCount: Int = 0
    private var directory: String? = null
    private var fileName: String? = null
    private var listener: DownloadListenerAdapter? = null
    private var title: CharSequence? = null

    /**
     * Checking here rather than in the setters lets fields be set in any order.
     */
    fun build(): DownloadRequest {
        validate()
        return DownloadRequest(this)
    }

    @Throws(DownloadRequestBuilder.BuilderException::class)
    fun validate() {
        // Typed Nothing, so the compiler knows control never continues past a call to it.
        fun invalid(msg: String): Nothing = throw BuilderException(msg)

        // TextUtils.isEmpty counts both null and a zero-length string as empty, so either throws,
        // while a string holding only a space passes.
        if (TextUtils.isEmpty(url)) {
            invalid("Source must be set!")
        }
    }

    fun setDirectory(dir: String): DownloadRequestBuilder {
        directory = dir
        return this
    }

    fun setUrl(url: String?): DownloadRequestBuilder {
        this.url = url
        return this
    }

    fun setFileName(fileName: String): DownloadRequestBuilder {
        this.fileName = fileName
        return this
    }

    fun setListener(requestListener: DownloadListenerAdapter?): DownloadRequestBuilder {
        listener = requestListener
        return this
    }

    class BuilderException internal constructor(msg: String) : RuntimeException("Invalid request builder: $msg")

    /**
     * These getters are read by the DownloadRequest constructor.
     */
    fun getPriority(): Priority? {
        return priority
    }

    fun getPostprocessor(): Postprocessor? {
        return postprocessor
    }

    fun getUrl(): String? {
        return url
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun getDirectory(): String? {
        return directory
    }

    fun getListener(): DownloadListenerAdapter? {
        return listener
    }

    fun getTitle(): CharSequence? {
        return title
    }

    fun getFileName(): String? {
        return fileName
    }
}
