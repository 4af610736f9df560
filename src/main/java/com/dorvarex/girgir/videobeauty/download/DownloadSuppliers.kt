/*
 * Holds the default download supplier. It fetches each request's url with one shared OkHttp
 * client, writes the body to a file and reports progress, completion, cancellation or failure to
 * the request's listener. In-flight calls are kept by url so that remove can cancel them. A
 * failure retries by starting a fresh download with one fewer retry left.
 */
package com.dorvarex.girgir.videobeauty.download

import com.dorvarex.girgir.videobeauty.download.supplier.IDownloadSupplier
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object DownloadSuppliers {

    /**
     * Downloads each request's url into directory/fileName over HTTP, on OkHttp's threads, and
     * reports to the request's listener; a failed download is retried retryCount times.
     */
    class DefaultDownloadSupplier : IDownloadSupplier {

        private val client = OkHttpClient()
        /**
         * Keyed by url. A second request for the same url replaces the stored call, so remove then
         * cancels only the latest one.
         */
        private val calls = ConcurrentHashMap<String, Call>()

        override fun enqueue(request: DownloadRequest) {
            download(request, request.retryCount)
        }

        override fun remove(key: String) {
            calls.remove(key)?.cancel()
        }

        private fun download(request: DownloadRequest, retriesLeft: Int) {
            val url = request.url ?: return
            // Without a fileName, the part of the url after its last slash is used; for example,
            // .../a/b.zip is saved as b.zip.
            val target = File(request.directory ?: "", request.fileName ?: url.substringAfterLast('/'))
            val call = client.newCall(Request.Builder().url(url).build())
            calls[url] = call
            call.enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: java.io.IOException) {
                    fail(e.message ?: "download failed")
                }

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    response.use {
                        val body = it.body()
                        // Non-2xx responses and responses without a body take the same failure
                        // path, so they are retried too.
                        if (!it.isSuccessful || body == null) {
                            fail("http ${it.code()}")
                            return
                        }
                        try {
                            target.parentFile?.mkdirs()
                            val total = body.contentLength()
                            var done = 0L
                            body.byteStream().use { input ->
                                target.outputStream().use { output ->
                                    val buffer = ByteArray(8192)
                                    while (true) {
                                        val n = input.read(buffer)
                                        if (n < 0) break
                                        output.write(buffer, 0, n)
                                        done += n
                                        // Progress is reported only when the length is known; for
                                        // example, 4096 of 16384 bytes gives 25. Listeners are
                                        // called on OkHttp's callback thread.
                                        if (total > 0) {
                                            request.listener?.onProgressChanged(request, (done * 100 / total).toInt())
                                        }
                                    }
                                }
                            }
                        } catch (e: java.io.IOException) {
                            fail(e.message ?: "write failed")
                            return
                        }
                        // The call is removed before onCompleted, so remove can no longer cancel
                        // it once the file has been written.
                        calls.remove(url)
                        request.listener?.onCompleted(request)
                    }
                }

                private fun fail(msg: String) {
                    calls.remove(url)
                    // A call cancelled through remove reports onCanceled and is not retried.
                    // Otherwise retryCount 2 allows up to three attempts in all before onFailure.
                    if (call.isCanceled) {
                        request.listener?.onCanceled(request)
                    } else if (retriesLeft > 0) {
                        download(request, retriesLeft - 1)
                    } else {
                        request.listener?.onFailure(request, msg)
                    }
                }
            })
        }
    }
}
