package com.norvino.zenlara.search.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One tag of a [TagContainerLayout]: its text, at its position in the container. */
class SearchTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** Told of taps on a container's tags. */
    interface OnTagClickListener {
        fun onTagClick(position: Int, text: String?)

        fun onTagLongClick(position: Int, text: String?)

        fun onTagCrossClick(position: Int)
    }
}
