/*
 * Parses the body of one history message. The server's JSON fills the flat fields, and content
 * uses type to choose which subset becomes a Content object. Each kind keeps only its own fields.
 */
package com.dorvarex.girgir.im.data.remote

import com.syroren.im.model.chat.Content
import com.syroren.im.model.chat.contents.Text

/**
 * 漫游历史消息的内容（服务端 JSON），content 为对应的消息体；type：text、image、video、custom
 */
class HistoryMsgContent {
    /**
     * One of text, image, video or custom; any other value makes content null.
     */
    var type: String = ""
    var text: String? = null
    var original_url: String = ""
    var thumbnail_url: String = ""
    var original_width: Int = 0
    var original_height: Int = 0
    var video_url: String = ""
    var cover_url: String = ""
    var cover_thumbnail_url: String = ""
    var cover_width: Int = 0
    var cover_height: Int = 0
    var custom_type: Int = 0
    var custom_data: String = ""

    /**
     * Built anew on every read, so each read of a custom message decodes again. For custom,
     * custom_data is Base64 text decoded with the DEFAULT flag into the payload bytes.
     */
    val content: Content?
        get() = when (type) {
            "text" -> Text(text)
            "image" -> HistoryMsgImage(original_url, thumbnail_url, original_width, original_height)
            "video" -> HistoryMsgVideo(video_url, cover_url, cover_thumbnail_url, cover_width, cover_height)
            "custom" -> HistoryMsgCustomContent(custom_type, android.util.Base64.decode(custom_data, android.util.Base64.DEFAULT))
            else -> null
        }

    class HistoryMsgImage(
        val original_url: String,
        val thumbnail_url: String,
        val original_width: Int,
        val original_height: Int
    ) : Content()

    class HistoryMsgVideo(
        val video_url: String,
        val cover_url: String,
        val cover_thumbnail_url: String,
        val cover_width: Int,
        val cover_height: Int
    ) : Content()

    class HistoryMsgCustomContent(val type: Int, val data: ByteArray) : Content()
}
