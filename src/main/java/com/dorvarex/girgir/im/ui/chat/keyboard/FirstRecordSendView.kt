package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dorvarex.girgir.im.ui.chat.keyboard.record.FirstRecordView
import com.girgir.proto.nano.GirgirNotice

/** Shown in place of the input before the first message: record a voice message or pick a topic. */
class FirstRecordSendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var topicCallback: ((List<GirgirNotice.CustomizeImTopicV1>, Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        addView(FirstRecordView(context).apply { id = com.dorvarex.girgir.im.R.id.firstRecordView })
    }

    fun setTopicCallback(callback: (List<GirgirNotice.CustomizeImTopicV1>, Int) -> Unit) {
        topicCallback = callback
    }
}
