package com.dorvarex.girgir.im.ui.chat.keyboard.topic.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.FindYouYrpcNotice

/** One row of the quick-reply list; its type is the topic's: 1 text, 2 voice, 3 picture, 4 video. */
class ImQuickReplyMultiData(val data: FindYouYrpcNotice.ImTopicWrapperModel) : MultiItemEntity {
    override fun getItemType(): Int = data.topicType
}
