package com.dorvarex.girgir.dynamic.widget

import adapter.ItemTypes
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jxinsurance.tcqianshou.R

/**
 * The comment bar under a dynamic's detail: a text field and a send button. A comment replies to
 * the comment set by [replyComment], else to the dynamic; [mCallback] sends it.
 */
class CommentInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    companion object {
        interface Callback {
            fun sendComment(content: String, baseItem: ItemTypes.BaseItem?)
        }
    }

    var mCallback: Callback? = null

    private val input: EditText
    private var replyTarget: ItemTypes.BaseItem? = null

    /** Whether the soft keyboard was opened by this bar and not closed since. */
    var softInputShowing: Boolean = false
        private set

    /** This bar has no emotion panel. */
    val isEmotionShowing: Boolean = false

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.dynamic_comment_input_view, this, true)
        input = findViewById(R.id.comment_input_text)
        findViewById<TextView>(R.id.comment_input_send).setOnClickListener {
            val content = input.text.toString().trim()
            if (content.isNotEmpty()) {
                mCallback?.sendComment(content, replyTarget)
            }
        }
    }

    fun replyComment(target: ItemTypes.BaseItem) {
        replyTarget = target
        input.hint = context.getString(R.string.dynamic_comment_reply_hint, target.name)
        showSoftInput()
    }

    fun showSoftInput() {
        input.requestFocus()
        softInputShowing = true
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(input, 0)
    }

    fun hideSoftInput() {
        softInputShowing = false
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(input.windowToken, 0)
    }

    fun hideEmotionPanel() {}

    /** Back to commenting on the dynamic itself. */
    fun cancelInputView() {
        replyTarget = null
        input.setHint(R.string.dynamic_comment_hint)
    }

    fun clearData() {
        input.setText("")
        cancelInputView()
    }
}
