package com.duowan.voice.shortvideo

/** Sent when a short video upload ends: whether it succeeded, and the uploaded video's URLs. */
class ShortVideoUploadStatusEvent(private val success: Boolean, val info: ShortVideoUploadInfo?) {
    fun status(): Boolean = success

    override fun toString(): String = "ShortVideoUploadStatusEvent(success=$success, info=$info)"
}

data class ShortVideoUploadInfo(val videoUrl: String?, val coverUrl: String?)
