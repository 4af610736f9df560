package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import java.io.Serializable

/**
 * One item of a topic template: type 1 text (the text in url), 2 voice, 3 picture, 4 video; url is
 * the local file or address, remote the uploaded address (an item from the server, origin, is
 * uploaded already), cover/coverUrl the video's cover.
 */
class MediaItem(
    var type: Int = 0,
    var url: String = "",
    var width: Int = 0,
    var height: Int = 0,
    audioDuration: Int = 0,
    var origin: String = "",
    var cover: String = "",
    duration: Int = audioDuration
) : Serializable {
    /** Seconds of a voice or video item. */
    var duration: Int = duration

    var remote: String = origin

    var coverUrl: String = cover

    override fun toString(): String = "MediaItem(type=$type, url=$url, remote=$remote, duration=$duration)"
}
