package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dorvarex.girgir.commonresource.R

/** The "identified" badge of a user whose real name is verified. */
class IdentifyFlagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        textSize = 10f
        setText(R.string.identify_flag_text)
        setTextColor(resources.getColor(R.color.identify_flag_text))
        setBackgroundResource(R.drawable.identify_flag_bg)
        val h = (4 * resources.displayMetrics.density).toInt()
        setPadding(h, 0, h, 0)
    }

    /** Shown when [show]; says identified when [identified]. */
    fun updateData(show: Boolean, identified: Boolean) {
        visibility = if (show && identified) View.VISIBLE else View.GONE
    }
}
