// Stand-in for the athena file-transfer SDK's download service (tv.athena.filetransfer): downloads over
// HTTP with OkHttp into DownloadInfo's filePath/fileName, reporting on its worker thread.
package tv.athena.filetransfer.impl

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs one OkHttp call per url and keeps it in calls until it ends, so that cancel can stop it.
 * Progress climbs to 100 only when the server sends a length; without one it stays at 0.
 */
class FileTransferServiceImpl : IFileTransferService {

    private val client = OkHttpClient()
    private val calls = ConcurrentHashMap<String, Call>()

    override fun downloadFile(info: DownloadInfo, callback: IFileTransferCallback) {
        val call = try {
            client.newCall(Request.Builder().url(info.url).build())
        } catch (e: IllegalArgumentException) {
            callback.onFailure(ERROR_BAD_URL, e.message ?: info.url)
            return
        }
        // A second download of the same url replaces the first one's entry here, so cancel then
        // stops only the newer call.
        calls[info.url] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                calls.remove(info.url)
                if (call.isCanceled) callback.onCanceled() else callback.onFailure(ERROR_NETWORK, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body()
                    if (!it.isSuccessful || body == null) {
                        calls.remove(info.url)
                        callback.onFailure(it.code(), it.message())
                        return
                    }
                    val target = File(info.filePath, info.fileName)
                    try {
                        target.parentFile?.mkdirs()
                        val total = body.contentLength()
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            target.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        callback.onProgressChange(progress)
                                    }
                                }
                            }
                        }
                    } catch (e: IOException) {
                        calls.remove(info.url)
                        if (call.isCanceled) callback.onCanceled() else callback.onFailure(ERROR_NETWORK, e.toString())
                        return
                    }
                    calls.remove(info.url)
                    callback.onComplete(target.absolutePath)
                }
            }
        })
    }

    override fun cancel(url: String) {
        calls.remove(url)?.cancel()
    }

    companion object {
        const val ERROR_NETWORK = -1
        const val ERROR_BAD_URL = -2
    }
}
