/*
 * A horizontal bar built in code, with no layout file. It holds a square back image, a title that
 * takes the remaining width, and a right container for text buttons. The right container is at
 * least as wide as the back button, so an empty right side balances a shown back button.
 */
package com.dorvarex.girgir.webview.title

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.webview.R

/**
 * The title bar of a web page: back button, title, the page's right buttons.
 */
class CommonTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val backView: ImageView = ImageView(context)
    val titleView: TextView = TextView(context)
    val rightContainer: LinearLayout = LinearLayout(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 44dp in pixels at the screen's density, for example 132 px at density 3.0. It is used
        // for the back button's sides and for the right container's height and minimum width.
        val size = dp(44f)
        backView.setImageResource(R.drawable.webview_ic_back)
        backView.contentDescription = context.getString(R.string.webview_back)
        addView(backView, LayoutParams(size, size))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.setTextColor(Color.BLACK)
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        // Width 0 with weight 1 gives the title all the space the back button and right container
        // leave.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        rightContainer.orientation = HORIZONTAL
        rightContainer.minimumWidth = size
        addView(rightContainer, LayoutParams(LayoutParams.WRAP_CONTENT, size))
    }

    /**
     * The result is truncated toward zero, so 44dp at density 2.625 gives 115 px rather than
     * 115.5.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    fun setTitleText(title: String?) {
        // A null title clears the text.
        titleView.text = title ?: ""
    }

    fun setBackBtnState(visibility: Int) {
        backView.visibility = visibility
    }

    fun setBackBtnEnableState(enable: Boolean) {
        backView.isEnabled = enable
    }

    fun setBackListener(listener: OnClickListener?) {
        backView.setOnClickListener(listener)
    }

    /** Adds a text button; a hidden one is added gone, a disabled one does not click. */
    fun addRightBtn(info: RightBtnInfo, listener: OnClickListener?): TextView {
        val button = TextView(context)
        button.text = info.title ?: ""
        button.setTextColor(info.color)
        button.gravity = Gravity.CENTER
        button.setPadding(dp(8f), 0, dp(8f), 0)
        button.isEnabled = info.enable
        button.visibility = if (info.hidden) View.GONE else View.VISIBLE
        button.setOnClickListener(listener)
        // A RightBtnInfo width of 0 means wrap the text. Any other value is used as given in
        // pixels, with no dp conversion.
        val width = if (info.width != 0) info.width else LayoutParams.WRAP_CONTENT
        rightContainer.addView(button, LayoutParams(width, LayoutParams.MATCH_PARENT))
        return button
    }
}
