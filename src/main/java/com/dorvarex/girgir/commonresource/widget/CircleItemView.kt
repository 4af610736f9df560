package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.widget.image.CircleImageView

/**
 * One icon of [CircleGroupView]: a round picture in a border, clear or blurred; the "more" item
 * shows the whole count over its blurred picture.
 */
class CircleItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class ViewType { TYPE_NORMAL_CLEAR, TYPE_NORMAL_BLUR, TYPE_MORE }

    private val imageView = CircleImageView(context)
    private val countView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 10f
        visibility = View.GONE
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(countView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setItemParams(borderWidth: Int, borderColor: Int) {
        imageView.setBorderWidth(borderWidth.toFloat())
        imageView.setBorderColor(borderColor)
    }

    /** Shows [url] as [type]; [count] is the number the "more" item shows. */
    fun updateView(type: ViewType, url: String?, count: Int) {
        if (type == ViewType.TYPE_NORMAL_CLEAR) {
            GlideUtilsKt.loadImage(imageView, url)
        } else {
            GlideUtilsKt.loadBlurImage(imageView, url, 25, 3)
        }
        if (type == ViewType.TYPE_MORE) {
            countView.text = count.toString()
            countView.visibility = View.VISIBLE
        } else {
            countView.visibility = View.GONE
        }
    }
}
