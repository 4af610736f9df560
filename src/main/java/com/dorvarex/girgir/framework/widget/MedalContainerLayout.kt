package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide

/** A row of medal icons, one per [DataItem]. */
class MedalContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * One medal: its picture at [iconUrl], [width] x [height] pixels (0: the default size), [id]
     * and [extra] as the server gave them.
     */
    class DataItem @JvmOverloads constructor(
        val id: Int? = null,
        val iconUrl: String? = null,
        val width: Int = 0,
        val height: Int = 0,
        val extra: Any? = null
    ) {
        constructor(url: String?) : this(null, url)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /** Shows [items] in place of the medals shown before. */
    fun addMedal(items: List<DataItem>?) {
        removeAllViews()
        val density = resources.displayMetrics.density
        items?.forEach { item ->
            if (item.iconUrl.isNullOrEmpty()) return@forEach
            val w = if (item.width > 0) item.width else (18 * density).toInt()
            val h = if (item.height > 0) item.height else (18 * density).toInt()
            val icon = ImageView(context)
            addView(icon, LayoutParams(w, h).apply { marginEnd = (4 * density).toInt() })
            Glide.with(this).load(item.iconUrl).into(icon)
        }
    }
}
