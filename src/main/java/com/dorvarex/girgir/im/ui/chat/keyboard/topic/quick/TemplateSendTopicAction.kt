package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import com.girgir.proto.nano.GirgirNotice

/**
 * 发送模板话题
 */
class TemplateSendTopicAction(private val fragment: TopicQuickReplyFragment) :
    (Int, GirgirNotice.CustomizeImTopicV1) -> Unit {

    override fun invoke(index: Int, topic: GirgirNotice.CustomizeImTopicV1) {
        // The fragment sends the topic with its list index.
        fragment.sendTopic(index, topic)
    }
}
