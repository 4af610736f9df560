/*
 * Runs each download on its own thread with OkHttp, streaming into a .tmp file that is renamed to
 * the target when done. Two maps keyed by tag and url share the state: tasks holds the
 * DownloadTaskInfo callers read, and calls holds the live HTTP call so that pause can cancel it.
 * pause marks a running task paused, which keeps the cancelled thread from reporting an error.
 * remove pauses, forgets the task and can delete the file. getTaskInfo falls back to checking the
 * disk when no task is in memory.
 */
package com.dorvarex.girgir.music.download

import com.dorvarex.girgir.blinddate.music.api.DownloadTaskInfo
import com.dorvarex.girgir.blinddate.music.api.IDownloadApi
import com.dorvarex.girgir.blinddate.music.api.IDownloadListener
import com.dorvarex.girgir.framework.util.ActivityTracker
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/** Downloads songs of the music library into the app's music folder, one task per url and tag. */
class DownloadApiImpl : IDownloadApi {

    private val client = OkHttpClient()
    private val tasks = ConcurrentHashMap<String, DownloadTaskInfo>()
    private val calls = ConcurrentHashMap<String, Call>()

    /**
     * The tag comes first in the key, so the same url under two tags makes two tasks.
     */
    private fun key(url: String, tag: String) = "$tag|$url"

    private fun fileOf(url: String, tag: String): File {
        val dir = File(ActivityTracker.getApplicationContext().filesDir, "music")
        dir.mkdirs()
        // Example: tag music and a url ending in .mp3 give music_<unsigned hash>.mp3. With no dot
        // in the url the suffix is mp3, and any suffix is cut to four characters.
        return File(dir, "${tag}_${url.hashCode().toUInt()}.${url.substringAfterLast('.', "mp3").take(4)}")
    }

    override fun remove(url: String, tag: String, deleteFile: Boolean) {
        pause(url, tag)
        val info = tasks.remove(key(url, tag))
        // With no task in memory, the path is recomputed from url and tag, so files from earlier
        // runs can still be deleted.
        if (deleteFile) File(info?.path ?: fileOf(url, tag).path).delete()
    }

    override fun pause(url: String, tag: String) {
        calls.remove(key(url, tag))?.cancel()
        // Only a running task becomes paused; finished or failed tasks keep their state.
        tasks[key(url, tag)]?.takeIf { it.state == DownloadTaskInfo.STATE_RUNNING }?.state = DownloadTaskInfo.STATE_PAUSED
    }

    /**
     * Same as the overload below, with a listener that ignores every event.
     */
    override fun enqueue(url: String, tag: String) = enqueue(url, tag, object : IDownloadListener {
        override fun onProgress(url: String, progress: Float) {}
        override fun onComplete(url: String, path: String) {}
        override fun onError(url: String, error: String) {}
    })

    override fun enqueue(url: String, tag: String, listener: IDownloadListener) {
        val k = key(url, tag)
        val file = fileOf(url, tag)
        val info = DownloadTaskInfo(url, file.path, DownloadTaskInfo.STATE_RUNNING, 0f)
        // Registered before the thread starts, so getTaskInfo reports it as running at once; a
        // later enqueue under the same key replaces it.
        tasks[k] = info
        thread(name = "music-download") {
            try {
                val call = client.newCall(Request.Builder().url(url).build())
                // Stored so that pause can cancel it from another thread; the cancel makes execute
                // or the read throw.
                calls[k] = call
                call.execute().use { rsp ->
                    val body = rsp.body()
                    if (!rsp.isSuccessful || body == null) throw IllegalStateException("http ${rsp.code()}")
                    val total = body.contentLength()
                    val tmp = File(file.path + ".tmp")
                    body.byteStream().use { input ->
                        tmp.outputStream().use { out ->
                            val buf = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                done += n
                                if (total > 0) {
                                    // Progress is reported only when the server sent a length,
                                    // since contentLength is -1 when unknown. Example: 3 MB done
                                    // of 12 MB gives 0.25.
                                    info.progress = done.toFloat() / total
                                    listener.onProgress(url, info.progress)
                                }
                            }
                        }
                    }
                    // The target only appears after every byte is written, so an existing file
                    // counts as a whole download in getTaskInfo.
                    tmp.renameTo(file)
                }
                info.state = DownloadTaskInfo.STATE_DONE
                info.progress = 1f
                listener.onComplete(url, file.path)
            } catch (e: Exception) {
                // A cancel from pause lands here; the paused state keeps it from being reported as
                // an error.
                if (info.state != DownloadTaskInfo.STATE_PAUSED) {
                    info.state = DownloadTaskInfo.STATE_FAILED
                    listener.onError(url, e.message ?: "")
                }
            } finally {
                // Runs on every exit, so no finished call stays in the map.
                calls.remove(k)
            }
        }
    }

    override fun getTaskInfo(url: String, tag: String): DownloadTaskInfo =
        tasks[key(url, tag)] ?: fileOf(url, tag).let {
            // With no task in memory, an existing file counts as done with progress 1; otherwise
            // it is none with progress 0.
            DownloadTaskInfo(url, it.path, if (it.exists()) DownloadTaskInfo.STATE_DONE else DownloadTaskInfo.STATE_NONE, if (it.exists()) 1f else 0f)
        }
}
