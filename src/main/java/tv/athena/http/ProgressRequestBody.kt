/*
 * Wraps a RequestBody so that upload progress is reported while it is written, and delegates
 * content type and length to the wrapped body. writeTo routes the wrapped body's bytes through a
 * forwarding sink that counts them and calls the listener after each chunk with the total length
 * and the bytes written so far.
 */
package tv.athena.http

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(
    private val requestBody: RequestBody,
    val progressListener: IProgressListener?
) : RequestBody() {

    private var bufferedSink: BufferedSink? = null
    override fun contentType(): MediaType? = requestBody.contentType()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Each writeTo wraps the sink it is given, with fresh byte counters, so a retried or
        // redirected request writes its body again.
        bufferedSink = wrapSink(sink).buffer()
        requestBody.writeTo(bufferedSink!!)
        // Flushing pushes the last buffered bytes through the counting sink, so the final progress
        // callback fires before writeTo returns.
        bufferedSink?.flush()
    }

    fun wrapSink(delegate: Sink): Sink = object : ForwardingSink(delegate) {
        private var bytesWritten = 0L
        private var totalLength = 0L
        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            // Bytes are counted only after the delegate accepts them, so a failed write triggers
            // no callback.
            super.write(source, byteCount)
            // The length is read on the first write; while it is 0 it is read again on each write.
            // For a 3000-byte body written as 2048 and 952 bytes, the listener gets (3000, 2048)
            // and then (3000, 3000).
            if (totalLength == 0L) {
                totalLength = contentLength()
            }
            bytesWritten += byteCount
            progressListener?.onProgressChange(totalLength, bytesWritten)
        }
    }

    @Throws(IOException::class)
    override fun contentLength(): Long = requestBody.contentLength()
}
