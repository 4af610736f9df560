package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvarex.girgir.commonresource.R
import com.scwang.smartrefresh.layout.api.RefreshFooter

/** The app's load-more footer: a small spinner and "loading". */
class LoadMoreFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), RefreshFooter {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
        val size = (18 * density).toInt()
        addView(ProgressBar(context), LayoutParams(size, size))
        addView(TextView(context).apply {
            setText(R.string.load_more_footer_loading)
            setTextColor(resources.getColor(R.color.empty_list_title))
            textSize = 13f
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = (8 * density).toInt()
        })
    }
}
