/*
 * Runs the update library's HTTP through one OkHttp client: post sends JSON and returns the reply
 * text, and download streams a response body into a file while reporting progress. Both call
 * execute(), so they block the calling thread, and both turn a non-2xx status into an IOException.
 */
package com.dorvarex.girgir.update.impl

import com.duowan.appupdatelib.http.dns.GslbDnsResolver
import com.duowan.appupdatelib.listener.INetWorkService
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import tv.athena.http.HttpInterceptors

/**
 * The app's HTTP for the update library: requests resolve through the HTTP-DNS resolver and go to
 * the host of the run's HTTP base setting when one is given.
 */
class UpdateHelperImpl : INetWorkService {
    /**
     * Built once per instance and shared by both calls.
     */
    private val client = OkHttpClient.Builder()
        .dns(GslbDnsResolver.getInstance())
        .addInterceptor(HttpInterceptors.BaseUrlRedirect)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    override fun post(url: String, json: String): String {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        client.newCall(Request.Builder().url(url).post(body).build()).execute().use { rsp ->
            if (!rsp.isSuccessful) throw IOException("update check answered ${rsp.code()}")
            // A success without a body returns an empty string.
            return rsp.body()?.string() ?: ""
        }
    }

    override fun download(url: String, file: File, onProgress: (Long, Long) -> Unit) {
        client.newCall(Request.Builder().url(url).build()).execute().use { rsp ->
            if (!rsp.isSuccessful) throw IOException("download answered ${rsp.code()}")
            val body = rsp.body() ?: throw IOException("download has no body")
            // OkHttp gives -1 when the length is unknown, and that -1 reaches every progress call.
            val total = body.contentLength()
            file.parentFile?.mkdirs()
            body.byteStream().use { input ->
                file.outputStream().use { out ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        // Called after every chunk with the bytes written so far. A read takes at
                        // most 8192 bytes, so a 20000-byte body makes at least three calls, the
                        // last with (20000, 20000).
                        onProgress(done, total)
                    }
                }
            }
        }
    }
}
