package com.dorvarex.girgir.im.util

import com.dorvarex.girgir.framework.util.PreferenceHelper

/** Names new topic templates "话题N", N counting up with each template saved. */
object LoginStatusHolder {
    private const val KEY = "topic_name_index"

    fun getDefaultName(): String = "话题${PreferenceHelper.getInstance().getInt(KEY, 0) + 1}"

    fun saveTemplateName() {
        TopicUtil.incrementTopicNameIndex()
    }
}
