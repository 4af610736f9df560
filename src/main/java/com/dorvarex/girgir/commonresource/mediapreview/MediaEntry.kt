package com.dorvarex.girgir.commonresource.mediapreview

import java.io.Serializable

/**
 * One item for [PreviewActivity]: a picture ([type] 0) or a video ([type] 1), with its thumbnail,
 * the video's [url] and the picture or video cover ([cover], or [imageUrl]).
 */
class MediaEntry @JvmOverloads constructor(
    val type: Int = 0,
    val thumbnailUrl: String? = null,
    val url: String? = null,
    val cover: String? = null,
    val imageUrl: String? = null
) : Serializable {

    val isVideoType: Boolean
        get() = type == 1

    /** The picture shown: the cover, or the image. */
    val photoUrl: String?
        get() = if (!cover.isNullOrEmpty()) cover else imageUrl

    val mediaUrl: String?
        get() = url
}
