package com.dorvarex.girgir.dynamic.publish

import android.app.Activity
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import log.LogUtil

/**
 * Publishes a dynamic in the background, one at a time: uploads its local pictures or video, then
 * sends postDynamic with the uploaded URLs. A publish whose upload or request failed is kept and
 * tried again by [resumePublish].
 */
object DynamicPublishService {

    private const val TAG = "DynamicPublishService"
    private const val UPLOAD_BIZ = "Dynamic"

    /** A picture (type 1) or video (type 2) on the device. */
    class Item {
        var type: Int = 1
        var path: String? = null
        var width: Int = 0
        var height: Int = 0
        var duration: Long = 0
    }

    class PublishRequest(val content: String, val images: List<Item>, val videos: List<Item>)

    class Pic(val url: String, val width: Int, val height: Int)

    class Video(val url: String, val coverUrl: String, val duration: Long, val width: Int, val height: Int)

    /** What postDynamic sends: the text and the uploaded media. */
    class PublishData(val content: String, val pics: List<Pic>, val videos: List<Video>)

    @Volatile
    private var publishing = false

    @Volatile
    private var failedRequest: PublishRequest? = null

    fun isPublishing(): Boolean = publishing

    /** Publishes [request] unless another publish is running. */
    fun publish(request: PublishRequest) {
        if (publishing) {
            LogUtil.info(TAG, "publish ignored, one is running")
            return
        }
        publishing = true
        failedRequest = null
        upload(request.images + request.videos, ArrayList()) { uploaded ->
            if (uploaded == null) {
                finish(request, false)
                return@upload
            }
            val pics = request.images.indices.map { i ->
                Pic(uploaded[i], request.images[i].width, request.images[i].height)
            }
            val videos = request.videos.indices.map { i ->
                val item = request.videos[i]
                Video(uploaded[request.images.size + i], "", item.duration, item.width, item.height)
            }
            DynamicRepository.postDynamic(PublishData(request.content, pics, videos)) { success, _ ->
                finish(request, success)
            }
        }
    }

    /** Tries again the publish that failed last, if any. */
    fun resumePublish(activity: Activity) {
        val request = failedRequest ?: return
        LogUtil.info(TAG, "resumePublish on $activity")
        publish(request)
    }

    private fun finish(request: PublishRequest, success: Boolean) {
        LogUtil.info(TAG, "publish finished success:$success")
        publishing = false
        failedRequest = if (success) null else request
    }

    /** Uploads [items] in order; [done] gets their URLs, or null when one fails. */
    private fun upload(items: List<Item>, urls: ArrayList<String>, done: (List<String>?) -> Unit) {
        if (urls.size == items.size) {
            done(urls)
            return
        }
        val path = items[urls.size].path
        if (path.isNullOrEmpty()) {
            done(null)
            return
        }
        UploadUtil.getInstance().upload(path, UPLOAD_BIZ, "", object : UploadUtil.UploadCallBack {
            override fun onSuccess(uri: String?) {
                if (uri.isNullOrEmpty()) {
                    done(null)
                } else {
                    urls.add(uri)
                    upload(items, urls, done)
                }
            }

            override fun onFail() {
                LogUtil.info(TAG, "upload failed: $path")
                done(null)
            }
        })
    }
}
