/*
 * Provides the text topic (type 1) as an input box. The text is mirrored into the view model's
 * textTopicData, and stateCallback is told whether the text is non-blank. A counter shows the
 * length against a limit taken from app config. Text is restored from the view model on view
 * creation and cleared when the fragment becomes invisible.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.girgir.proto.nano.FindYouYrpcNotice
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.config.IMTopicLimitConfig

class TopicTextFragment : BaseTopicFragment() {

    override fun getRootViewLayoutResId2(): Int {
        return R.layout.im_fragment_topic_text
    }

    override fun getTopicType(): Int {
        return 1
    }

    private var maxLength = 25

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val et_text_content = requireView().findViewById<EditText>(R.id.et_text_content)
        et_text_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // nothing to do
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // nothing to do
            }

            override fun afterTextChanged(s: Editable?) {
                val tv_input_count: TextView = requireView().findViewById(R.id.tv_input_count)
                // With a limit of 25 and 7 characters typed, the counter reads "7/25". A null
                // Editable counts as 0.
                tv_input_count.text = "%s/${getTextLimit()}".format(s?.length?: 0)
                stateCallback.invoke(
                    requireView().findViewById<EditText>(R.id.et_text_content)?.text.let {
                        it?.isNotBlank()?: false
                    },
                    getTopicType()
                )

                // A new TextTopic is written only when the text differs from the stored one, so
                // restoring the same text below posts no duplicate value.
                if (viewModel?.textTopicData?.value?.textTopic.equals(s?.toString()).not()) {
                    viewModel?.textTopicData?.apply {
                        value = FindYouYrpcNotice.TextTopic().also {
                            it.textTopic = s.toString()
                        }
                    }
                }

            }
        })


        // Stored null text clears the box. Otherwise setText puts the text back, which runs the
        // watcher above.
        viewModel?.textTopicData?.value?.let { topic ->
            topic.textTopic.let {
                if (it == null) {
                    et_text_content.text?.clear()
                } else {
                    et_text_content.setText(it)
                }
            }
        }
        et_text_content.filters = arrayOf(object : InputFilter.LengthFilter(getTextLimit()) {})
    }

    override fun onInvisibleLazy() {
        super.onInvisibleLazy()
        val et_text_content = view?.findViewById<EditText>(R.id.et_text_content)
        // Clearing runs the watcher, which reports false. The line below then stores an empty
        // TextTopic.
        et_text_content?.text?.clear()
        viewModel?.textTopicData?.apply {
            value = FindYouYrpcNotice.TextTopic()
        }
    }

    /**
     * Returns false when the view is gone or the box holds only whitespace.
     */
    override fun needsRefresh(): Boolean {
        return view?.findViewById<EditText>(R.id.et_text_content)?.text.let {
            it?.isNotBlank() ?: false
        }
    }


    /**
     * 配置的输入限制长度
     */
    private fun getTextLimit():Int{
        // Falls back to 25 when the config or its textTemplateLimitLength is null.
        return AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG,IMTopicLimitConfig::class.java)?.textTemplateLimitLength?:25
    }

    override fun getTags(): String = "TopicTextFragment"
}
