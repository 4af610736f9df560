package com.dorvarex.girgir.im.ui.chat

import com.girgir.proto.nano.GirgirNotice

/** Sends a topic picked in the template preview. */
class TopicSendListener(private val fragment: ChatFragment) : (Int, GirgirNotice.CustomizeImTopicV1) -> Unit {
    override fun invoke(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        fragment.updateTopicItem(templateId, item)
    }
}
