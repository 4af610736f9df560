package com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.glide.ImageLoader
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.bean.ImQuickReplyMultiData

/**
 * The quick-reply templates: each row shows its name and its one part (text, voice, picture or
 * video) and a button that sends it (direct send) or pastes it into the input. A topic not yet
 * approved (auditType other than 2) or already used with this user (-1) shows its button dimmed.
 */
class ImQuickReplyAdapter(val context: Context) :
    BaseMultiItemQuickAdapter<ImQuickReplyMultiData, BaseViewHolder>(null) {

    var isDirectSend: Boolean = true

    init {
        for (type in 1..4) {
            addItemType(type, R.layout.im_item_quick_reply)
        }
    }

    /** Whether the list keeps the footer (the template rules) that FunViewTopic sets. */
    fun setFooterVisible(visible: Boolean) {
        if (!visible) removeAllFooterView()
    }

    override fun convert(helper: BaseViewHolder, item: ImQuickReplyMultiData) {
        val topic = item.data
        helper.setText(R.id.tv_topic_name, topic.topicName ?: "")
        helper.setGone(R.id.tv_text_content, item.itemType == 1)
        helper.setText(R.id.tv_text_content, topic.textTopic?.textTopic ?: "")
        helper.setGone(R.id.ll_record_audio, item.itemType == 2)
        helper.setText(R.id.tv_audio_duration, "${topic.audioTopic?.audioDuration ?: 0}s")
        helper.setGone(R.id.cv_pic, item.itemType == 3)
        helper.setGone(R.id.fl_video, item.itemType == 4)
        if (item.itemType == 3) {
            ImageLoader.with(context).load(topic.picTopic?.picTopic).into(helper.getView<ImageView>(R.id.iv_pic))
        }
        if (item.itemType == 4) {
            ImageLoader.with(context).load(topic.videoTopic?.videoCover).into(helper.getView<ImageView>(R.id.iv_video))
        }
        helper.setText(R.id.tv_topic_send, if (isDirectSend) R.string.login_send else R.string.login_copy)
        helper.getView<View>(R.id.tv_topic_send).apply {
            isEnabled = true
            alpha = if (topic.auditType == 2) 1f else 0.4f
        }
        helper.addOnClickListener(R.id.qr_item_content, R.id.tv_topic_send, R.id.iv_top, R.id.iv_edit,
            R.id.ll_record_audio, R.id.fl_video, R.id.cv_pic)
    }
}
