package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jxinsurance.tcqianshou.R

/**
 * A quick-match invite bar: the invite text with a button to pick it up and one to close it.
 * [initData] takes the invite's arguments, [setCallBack] what closing and picking up do.
 */
class VideoMatchNotifyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var arguments: Bundle? = null
    private var closeBlock: () -> Unit = {}
    private var pickBlock: () -> Unit = {}

    private val textView = TextView(context).apply {
        setText(R.string.video_match_notify_text)
        setTextColor(0xFFFFFFFF.toInt())
        textSize = 14f
    }
    private val pickView = TextView(context).apply {
        setText(R.string.video_match_notify_pick)
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xFF4CD964.toInt())
        setPadding(24, 12, 24, 12)
        setOnClickListener { pickBlock() }
    }
    private val closeView = TextView(context).apply {
        setText(R.string.video_match_notify_close)
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xFFFF4D4F.toInt())
        setPadding(24, 12, 24, 12)
        setOnClickListener {
            dismissNotify()
            closeBlock()
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0xE6333333.toInt())
        setPadding(24, 24, 24, 24)
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeView)
        addView(pickView)
    }

    fun initData(arguments: Bundle?) {
        this.arguments = arguments
        visibility = View.VISIBLE
    }

    /** The invite id the arguments carry (0 without one). */
    fun inviteId(): Int = arguments?.getInt("inviteId", 0) ?: 0

    fun setCallBack(closeBlock: () -> Unit, pickBlock: () -> Unit) {
        this.closeBlock = closeBlock
        this.pickBlock = pickBlock
    }

    /** Takes the bar off the screen. */
    fun dismissNotify() {
        visibility = View.GONE
    }
}
