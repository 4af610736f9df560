/*
 * Copies a wrapper model's id, name, audit type and whichever text, audio, picture and video parts
 * are present into one CustomizeImTopicV1. A null part leaves its fields at the proto defaults,
 * and null strings become "".
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import com.girgir.proto.nano.FindYouYrpcNotice.ImTopicWrapperModel
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1

/** A quick-reply template (one part in its own message) in the flat form the chat sends. */
object ImTopicConverter {

    fun convert(model: ImTopicWrapperModel): CustomizeImTopicV1 = CustomizeImTopicV1().apply {
        id = model.id
        topicName = model.topicName ?: ""
        auditType = model.auditType
        // For example, a present text part whose textTopic is null yields textTopic "" while the
        // audio, picture and video fields keep their defaults.
        model.textTopic?.let { textTopic = it.textTopic ?: "" }
        model.audioTopic?.let {
            audioTopic = it.audioTopic ?: ""
            audioDuration = it.audioDuration
        }
        model.picTopic?.let {
            picTopic = it.picTopic ?: ""
            picWidth = it.picWidth
            picHeight = it.picHeight
        }
        model.videoTopic?.let {
            videoTopic = it.videoTopic ?: ""
            videoCover = it.videoCover ?: ""
            videoDuration = it.videoDuration
            videoWidth = it.videoWidth
            videoHeight = it.videoHeight
        }
    }
}
