/*
 * Turns local media paths into uploaded URLs for chat and sizes chat image bubbles. Each suspend
 * function wraps a callback upload from UploadUtil in suspendCoroutine. A path that is already a
 * web URL comes back unchanged. Otherwise the function resumes with the same info object, updated
 * with the returned URL, or with null when the upload fails. When a config flag is on and the call
 * comes from chat, image and video uploads are deduplicated through a key-value store keyed by the
 * MD5 of the local path. A stored hit skips the upload entirely.
 */
package com.dorvarex.girgir.im.util

import android.graphics.Bitmap
import android.provider.MediaStore
import android.text.TextUtils
import log.LogUtil
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.kv.MMKVFetcher
import com.dorvarex.girgir.framework.kv.T
import com.dorvarex.girgir.framework.util.ImageUtils
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.syroren.im._internals.utility.FileUtils
import com.syroren.im.model.chat.Message
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tv.athena.util.FP
import tv.athena.util.common.ImageFileUtils
import tv.athena.util.crypto.MD5Utils
import auth.IdGenerator

/**
 * Im 工具类
 */
object IMChatUtils {

    /**
     * Store shared by the image and video uploads. The key is the MD5 of the local path and the
     * value is the uploaded URL; a video's cover URL is stored under that key plus "cover".
     * Because it is lazy, the store is only fetched on first use.
     */
    private val shared: T by lazy {
        MMKVFetcher.fetch("im_send_media_store", 0)
    }

    private val TAG = "IMChatUtils"

    /**
     * Bubble dimensions in dp, read only by calculateFitImageSize, which converts them to pixels
     * with ScreenUtil.dip2px.
     */
    private val portraitWidth = 90

    private val landscapeMaxWidth = 160

    private val landscapeHeight = 90

    private val portraitMaxHeight = 160

    private val squareSize = 150

    /**
     * Resumes with null for a null or empty path and with the path itself for a web URL. Otherwise
     * it resumes with the URL that UploadUtil returns.
     */
    suspend fun uploadFamilyAudio(localUrl: String?): String? = suspendCoroutine { cont ->
        if (!TextUtils.isEmpty(localUrl)) {
            if (FileUtils.isWebUrl(localUrl)) {
                LogUtil.info(TAG, "uploadFamilyAudio isWebUrl $localUrl")
                cont.resume(localUrl)
            } else {
                // The non-null assertion holds because TextUtils.isEmpty returned false above.
                UploadUtil.getInstance().upload(
                    localUrl!!, "IM_Audio", "",
                    object : UploadUtil.UploadCallBack {
                        override fun onSuccess(uri: String?) {
                            LogUtil.info(
                                TAG,
                                "uploadFamilyAudio upload audio success $uri $uri"
                            )
                            uri?.let { it1 -> cont.resume(it1) }
                        }

                        override fun onFail() {
                            LogUtil.info(TAG, "comprssAndUploadVideo upload audio fail")
                            cont.resume(null)
                        }

                    }
                )
            }
        } else {
            cont.resume(null)
        }
    }

    suspend fun compressAndUploadImage(
        imageInfo: ImageInfo,
        fromChat: Boolean? = false
    ): ImageInfo? =
        suspendCoroutine { cont ->
            val netPath = if (FileUtils.isWebUrl(imageInfo.originUrl)) {
                cont.resume(imageInfo)
                return@suspendCoroutine
            } else {
                imageInfo.originUrl
            }
            var path = netPath

            // The cache is used only when the config flag is set and fromChat is exactly true; a
            // null or false fromChat disables it.
            val needSave = AppConfigV2.getBoolean(AppConfigKey.IM_AVOID_UPLOAD_SAME_MEDIA) && fromChat == true
            if (needSave && path.isNotEmpty()) {
                // A non-empty stored URL means this same local path was uploaded before, so
                // originUrl is swapped for that URL and no upload happens.
                val key = MD5Utils.getMD5String(path)
                val localCacheUrl = shared.getString(key, "")
                if (!localCacheUrl.isNullOrEmpty()) {
                    LogUtil.info(TAG, "already uploaded path:$localCacheUrl")
                    imageInfo.originUrl = localCacheUrl
                    cont.resume(imageInfo)
                    return@suspendCoroutine
                }
            }

            // Only images with a side above 2000 are recompressed. A detected type of PNG keeps
            // PNG, and every other type falls back to JPEG. The output file lives in IMMediaDir,
            // named by the MD5 of the source path with the lowercased type as its extension.
            if ((imageInfo.width > 2000 || imageInfo.height > 2000) && imageInfo.mimeType.startsWith("image")) {
                val type = ImageFileUtils.getImageType(imageInfo.originUrl)
                var compressFormat = Bitmap.CompressFormat.JPEG
                if (type == "JPEG") {
                    compressFormat = Bitmap.CompressFormat.JPEG
                } else if (type == "PNG") {
                    compressFormat = Bitmap.CompressFormat.PNG
                }
                val out =
                    "${IMMediaDir.getDirPath()}${File.separator}${MD5Utils.getMD5String(imageInfo.originUrl)}.${type.toLowerCase()}"
                // From here the upload reads the compressed file, while originUrl still names the
                // original local path.
                path =
                    ImageCompressor.compressImage(
                        imageInfo.originUrl,
                        out,
                        2000,
                        2000,
                        5 * 1024,
                        compressFormat,
                        false
                    )
                // The reported size is scaled so the larger ratio fits 2000 while keeping the
                // aspect ratio. For example, 4000x3000 gives min(0.5, 0.667) = 0.5, so the size
                // becomes 2000x1500, and 3000x1000 gives 0.667, so it becomes 2000x666.
                val scale = minOf(2000.0 / imageInfo.width, 2000.0 / imageInfo.height)
                imageInfo.width = (imageInfo.width * scale).toInt()
                imageInfo.height = (imageInfo.height * scale).toInt()
            }
            UploadUtil.getInstance().upload(path, "IM_Image", "",
                object : UploadUtil.UploadCallBack {
                    override fun onSuccess(uri: String?) {
                        LogUtil.info(
                            TAG,
                            "comprssAndUploadImage upload image success $uri $imageInfo"
                        )
                        uri?.let { it ->
                            if (needSave) {
                                val keyHash = MD5Utils.getMD5String(imageInfo.originUrl)
                                LogUtil.debug(TAG, "put ${imageInfo.originUrl} $keyHash $it")
                                shared.putString(keyHash, it)
                            }
                            imageInfo.originUrl = it
                            // Only an explicit false also sets the thumbnail to the uploaded URL;
                            // a null or true value leaves thumbUrl as it was.
                            if (fromChat == false) {
                                imageInfo.thumbUrl = it
                            }
                            cont.resume(imageInfo)
                        }
                    }

                    override fun onFail() {
                        LogUtil.info(TAG, "comprssAndUploadImage upload image fail")
                        // On failure the caller gets null, and nothing is written to the cache.
                        cont.resume(null)
                    }

                })

        }

    /**
     * 计算IM气泡图片缩放大小
     */
    fun calculateFitImageSize(realWidth: Int, realHeight: Int): IntArray {
        var width: Int
        var height: Int
        // Equal sides give a 150dp square. For 400x200, the height is 90dp and the width is
        // 400*90/200 = 180dp, capped to 160dp. For 200x300, the width is 90dp and the height is
        // 135dp, which stays under the 160dp cap.
        if (realWidth == realHeight) {
            width = ScreenUtil.dip2px(squareSize)
            height = ScreenUtil.dip2px(squareSize)
        } else if (realWidth > realHeight) {
            height = ScreenUtil.dip2px(landscapeHeight)
            // With realHeight 0, the division gives infinity, toInt yields Int.MAX_VALUE, and the
            // cap below then limits the width to 160dp. The portrait branch behaves the same way
            // when realWidth is 0.
            width = (realWidth * 1.0 * height / realHeight).toInt()
            if (width > ScreenUtil.dip2px(landscapeMaxWidth)) {
                width = ScreenUtil.dip2px(landscapeMaxWidth)
            }
        } else {
            width = ScreenUtil.dip2px(portraitWidth)
            height = (realHeight * 1.0 * width / realWidth).toInt()
            if (height > ScreenUtil.dip2px(portraitMaxHeight)) {
                height = ScreenUtil.dip2px(portraitMaxHeight)
            }
        }
        LogUtil.info(
            TAG,
            "[getFitestImageSize] realWidth:$realWidth, realHeight:$realHeight, width:$width, height:$height"
        )
        // The array is ordered as width first, then height, both in pixels.
        return intArrayOf(width, height)
    }

    fun addKvExtra(message: Message, key: String, value: String) {
        // Creates a map when FP.isEmpty reports kvExtra, so the put below has a map to write into.
        if (FP.isEmpty(message.kvExtra)) {
            message.kvExtra = hashMapOf()
        }
        // Writing an existing key replaces its previous value.
        message.kvExtra[key] = value
        LogUtil.info(TAG, "add key:$key,value:$value")
    }

    suspend fun compressAndUploadVideo(
        videoInfo: VideoInfo,
        fromChat: Boolean? = false
    ): VideoInfo? =
        suspendCoroutine { cont ->
            if (FileUtils.isWebUrl(videoInfo.videoUrl)) {
                cont.resume(videoInfo)
                return@suspendCoroutine
            }
            val netPath = videoInfo.videoUrl
            val needSave = AppConfigV2.getBoolean(AppConfigKey.IM_AVOID_UPLOAD_SAME_MEDIA) && fromChat == true
            if (needSave && netPath.isNotEmpty()) {
                val key = MD5Utils.getMD5String(netPath)

                val url = shared.getString(key, "")
                val cover = shared.getString("${key}cover", "")
                // A cache hit needs both the video URL and the cover URL. The stored cover fills
                // both coverUrl and coverThumbUrl.
                if (!url.isNullOrEmpty() && !cover.isNullOrEmpty()) {
                    LogUtil.info(TAG, "already uploaded path:$url cover:$cover")
                    videoInfo.videoUrl = url
                    videoInfo.coverUrl = cover
                    videoInfo.coverThumbUrl = cover
                    cont.resume(videoInfo)
                    return@suspendCoroutine
                }
            }

            // The cover is a thumbnail taken from the local video at the cover size. It is saved
            // under a name built from the current time and a generated id, so repeated sends write
            // separate files.
            val bitmap = ImageUtils.getVideoThumbnail(videoInfo.videoUrl,videoInfo.coverWidth,videoInfo.coverHeight, MediaStore.Video.Thumbnails.MINI_KIND)
            val thumPath = ImageUtils.saveBitmapToCache(bitmap, "${System.currentTimeMillis()}_${IdGenerator.generate()}.jpg")

            // The cover is uploaded first, and the video upload starts only inside the cover's
            // success callback. A cover failure resumes with null without uploading the video.
            UploadUtil.getInstance().upload(thumPath, "IM_Video", "",
                object : UploadUtil.UploadCallBack {
                    override fun onSuccess(uri: String?) {
                        LogUtil.info(
                            TAG,
                            "comprssAndUploadVideo upload thumbnailPath $uri $videoInfo"
                        )
                        uri?.let { coverUri ->
                            videoInfo.coverUrl = coverUri
                            videoInfo.coverThumbUrl = coverUri
                            UploadUtil.getInstance().upload(videoInfo.videoUrl, "IM_Video", "",
                                object : UploadUtil.UploadCallBack {
                                    override fun onSuccess(uri: String?) {
                                        LogUtil.info(
                                            TAG,
                                            "comprssAndUploadVideo upload video success $uri $videoInfo"
                                        )
                                        uri?.let {

                                            if (needSave) {
                                                val hashKey = MD5Utils.getMD5String(videoInfo.videoUrl)
                                                LogUtil.debug(TAG, "put ${videoInfo.videoUrl} $hashKey $it $coverUri")
                                                // The video URL and the cover URL are stored
                                                // together, matching the lookup, which requires
                                                // both.
                                                shared.putString(hashKey, it)
                                                shared.putString("${hashKey}cover", coverUri)
                                            }
                                            videoInfo.videoUrl = it
                                            cont.resume(videoInfo)
                                        }
                                    }

                                    override fun onFail() {
                                        LogUtil.info(TAG, "comprssAndUploadVideo upload video fail")
                                        // A failed video upload resumes with null even though the
                                        // cover was already uploaded and set on videoInfo.
                                        cont.resume(null)
                                    }

                                })
                        }
                    }

                    override fun onFail() {
                        LogUtil.info(TAG, "comprssAndUploadVideo upload thumbnailPath fail")
                        cont.resume(null)
                    }

                })

        }


    /**
     * Uploads the audio file as it is, with no compression and no cache lookup. The resumed info
     * has its url replaced by the uploaded URL.
     */
    suspend fun compressAndUploadAudio(audioInfo: AudioInfo): AudioInfo? =
        suspendCoroutine { cont ->
            if (FileUtils.isWebUrl(audioInfo.url)) {
                LogUtil.info(TAG, "comprssAndUploadAudio isWebUrl $audioInfo")
                cont.resume(audioInfo)
            } else {

                UploadUtil.getInstance().upload(audioInfo.url, "IM_Audio", "",
                    object : UploadUtil.UploadCallBack {
                        override fun onSuccess(uri: String?) {
                            LogUtil.info(
                                TAG,
                                "comprssAndUploadAudio upload audio success $uri $audioInfo"
                            )
                            uri?.let { it1 ->
                                audioInfo.url = it1
                                cont.resume(audioInfo)
                            }
                        }

                        override fun onFail() {
                            LogUtil.info(TAG, "comprssAndUploadVideo upload audio fail")
                            // On failure the caller gets null, and audioInfo.url keeps its local
                            // path.
                            cont.resume(null)
                        }

                    })

            }
        }


}
