package com.dorvarex.girgir.im.ui.mediapreview

import java.io.Serializable

/** A topic's picture (type 0, picUrl) or video (type 1, videoUrl with its cover) to preview. */
class MediaEntry(
    val type: Int,
    val videoCover: String? = null,
    val videoUrl: String? = null,
    val picUrl: String? = null
) : Serializable {

    /** The same entry for the media preview page. */
    fun toPreviewEntry() = if (type == 1) {
        com.dorvarex.girgir.commonresource.mediapreview.MediaEntry(1, videoCover, videoUrl, videoCover)
    } else {
        com.dorvarex.girgir.commonresource.mediapreview.MediaEntry(0, picUrl, picUrl, null, picUrl)
    }
}
