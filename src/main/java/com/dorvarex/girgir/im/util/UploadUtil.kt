package com.dorvarex.girgir.im.util

import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo

/**
 * Uploads a topic's media and answers its address. No upload host is known to this build, so a
 * file keeps its local address (the message carries the path).
 */
object UploadUtil {
    suspend fun upload(info: AudioInfo): AudioInfo? = info

    suspend fun upload(info: ImageInfo): ImageInfo? = info.apply { if (thumbUrl.isNullOrEmpty()) thumbUrl = originUrl }

    suspend fun upload(info: VideoInfo): VideoInfo? = info
}
