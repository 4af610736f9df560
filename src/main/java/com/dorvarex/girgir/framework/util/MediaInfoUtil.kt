package com.dorvarex.girgir.framework.util

import android.media.MediaMetadataRetriever

/** The size and rotation of a video file. */
object MediaInfoUtil {
    class MediaInfo(val width: Int, val height: Int, val rotation: Int)

    /** The video's size and rotation, or null when the file cannot be read. */
    @JvmStatic
    fun getMediaInfo(path: String?): MediaInfo? {
        if (path.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            fun int(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0
            MediaInfo(
                int(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                int(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                int(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            )
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
