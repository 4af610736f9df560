package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvarex.girgir.framework.R

/**
 * What a list shows instead of items: a loading spinner, or an icon with a title and, for an
 * empty list or an error, a retry button.
 */
class EmptyListRetryContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val loading = ProgressBar(context)
    private val icon = ImageView(context)
    private val title = TextView(context)
    private val retry = TextView(context)
    private var retryListener: ((View) -> Unit)? = null
    private var errorShown = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(loading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        title.apply {
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(resources.getColor(R.color.empty_list_title))
        }
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (12 * density).toInt()
        })
        retry.apply {
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(resources.getColor(R.color.empty_list_retry_text))
            setBackgroundResource(R.drawable.empty_list_retry_bg)
            val h = (16 * density).toInt()
            val v = (8 * density).toInt()
            setPadding(h, v, h, v)
            setOnClickListener { retryListener?.invoke(it) }
        }
        addView(retry, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (16 * density).toInt()
        })
        showLoading()
    }

    fun showLoading() {
        errorShown = false
        loading.visibility = View.VISIBLE
        icon.visibility = View.GONE
        title.visibility = View.GONE
        retry.visibility = View.GONE
    }

    /** [titleText] under the icon [iconRes], with a retry button saying [btnText] unless that is empty. */
    fun showEmpty(titleText: CharSequence?, btnText: CharSequence?, iconRes: Int) {
        errorShown = false
        loading.visibility = View.GONE
        icon.setImageResource(iconRes)
        icon.visibility = if (iconRes != 0) View.VISIBLE else View.GONE
        title.text = titleText
        title.visibility = View.VISIBLE
        retry.text = btnText
        retry.visibility = if (btnText.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun showEmptyWithoutBtn(titleText: CharSequence?, btnText: CharSequence?, iconRes: Int) {
        showEmpty(titleText, btnText, iconRes)
        retry.visibility = View.GONE
    }

    fun showError(titleText: CharSequence?, btnText: CharSequence?, iconRes: Int) {
        showEmpty(titleText, btnText, iconRes)
        errorShown = true
    }

    /** Whether the error (not the empty list or loading) is shown. */
    fun isErrorShown(): Boolean = errorShown

    fun setOnRetryListener(listener: (View) -> Unit) {
        retryListener = listener
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    fun setTitleColor(color: Int) = title.setTextColor(color)

    fun setTitleWidth(widthPx: Int) {
        title.layoutParams = title.layoutParams.apply { width = widthPx }
    }

    fun setIconMarginTop(marginPx: Int) {
        (icon.layoutParams as LayoutParams).topMargin = marginPx
        (loading.layoutParams as LayoutParams).topMargin = marginPx
        requestLayout()
    }
}
