/*
 * Shows a list of topic wrapper models in a RecyclerView inflated from the topic layout. initView
 * must run before updateData, because it creates the adapter and the footer text view. Until then,
 * the adapter and footer calls in updateData are skipped through null-safe calls, and only the
 * scroll runs. Each update wraps the models, diffs them against the current list, can attach a
 * hint footer, and then scrolls to the top.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.girgir.proto.nano.FindYouYrpcNotice
import com.google.protobuf.nano.MessageNano
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DensityUtil as ScreenUtil
import com.dorvarex.girgir.framework.util.setMargins
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.config.IMTopicLimitConfig
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.bean.ImQuickReplyMultiData
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello.ImQuickReplyAdapter
import com.dorvarex.girgir.im.ui.widget.SimpleDividerItemDecoration
import com.dorvarex.girgir.im.util.TopicUtil
import kotlinx.android.synthetic.main.im_layout_view_topic.view.rv_topic_list

@SuppressLint("NotifyDataSetChanged")
class FunViewTopic @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    var adapter: ImQuickReplyAdapter? = null
        private set
    private var footView : TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.im_layout_view_topic, this)
    }

    fun initView() {
        adapter = ImQuickReplyAdapter(context = context).apply {
            // The direct-send flag is read once, when the view is set up, and not on later
            // updates.
            isDirectSend = TopicUtil.isDirectSendEnabled()
        }
        rv_topic_list.adapter = adapter
        val llm = LinearLayoutManagerWrapper(context)
        rv_topic_list.layoutManager = llm
        rv_topic_list.addItemDecoration(SimpleDividerItemDecoration())
        footView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        }
    }

    fun currentSize(): Int {
        // Returns 0 before initView, while the adapter is still null.
        return adapter?.itemCount?:0
    }

    fun updateData(showHint: Boolean = false, data: List<FindYouYrpcNotice.ImTopicWrapperModel>) {
        val result = data.map {
            ImQuickReplyMultiData(it)
        }
        // Footer visibility is set before the new list is diffed in, on every call, including when
        // showHint is false.
        adapter?.setFooterVisible(showHint)
        adapter?.setNewDiffData(object : BaseQuickDiffCallback<ImQuickReplyMultiData>(result){
            override fun areItemsTheSame(
                oldItem: ImQuickReplyMultiData,
                newItem: ImQuickReplyMultiData,
            ): Boolean {
                // Items are matched by their full serialized bytes, so identity and content use
                // the same test; a change to any field makes the diff treat the item as removed
                // and inserted rather than changed.
                return MessageNano.toByteArray(oldItem.data).contentEquals(MessageNano.toByteArray(newItem.data))
            }

            override fun areContentsTheSame(
                oldItem: ImQuickReplyMultiData,
                newItem: ImQuickReplyMultiData,
            ): Boolean {
                return MessageNano.toByteArray(oldItem.data).contentEquals(MessageNano.toByteArray(newItem.data))
            }

        })
        if (showHint) {
            // If the config is missing, the footer keeps whatever text it had before, which is
            // empty on first use.
            AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)?.let {
                footView?.text = it.templateRuleTips

            }
            adapter?.setFooterView(footView)
            // An empty list pushes the hint further down the page.
            footView?.setMargins(
                ScreenUtil.dip2px(12),
                ScreenUtil.dip2px(if (result.isEmpty()) 330 else 12),
                ScreenUtil.dip2px(12),
                ScreenUtil.dip2px(12)
            )
        }
        // Runs on every update, so the list always returns to its first item.
        rv_topic_list.scrollToPosition(0)
    }

}
