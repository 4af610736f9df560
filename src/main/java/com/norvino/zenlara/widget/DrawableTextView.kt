package com.norvino.zenlara.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text with its icon beside it (set through setCompoundDrawablesWithIntrinsicBounds), as the group pages' buttons show it. */
class DrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
