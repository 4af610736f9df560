/*
 * Holds a video message's playable URL and its cover picture. The constructor's width and height
 * only seed coverWidth and coverHeight, which toString prints as WxH.
 */
package com.dorvarex.girgir.im.data.entity

import java.io.Serializable

/**
 * width/height are the cover's size (coverWidth/coverHeight).
 */
class VideoInfo(
    var videoUrl: String = "",
    var coverUrl: String = "",
    var coverThumbUrl: String? = null,
    width: Int = 0,
    height: Int = 0
) : Serializable {
    var coverWidth: Int = width
    var coverHeight: Int = height

    override fun toString(): String {
        return "VideoInfo(videoUrl='$videoUrl', coverUrl='$coverUrl', cover=${coverWidth}x$coverHeight)"
    }
}
