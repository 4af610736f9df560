package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A layout whose listeners hear when the soft keyboard opens (with its height) and closes. */
class SoftKeyboardSizeWatchLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnResizeListener {
        fun onSoftPop(height: Int)

        fun onSoftClose()
    }
}
