package com.dorvarex.girgir.commonresource.widget

import android.graphics.Color
import android.graphics.drawable.Drawable

/**
 * One tag of a [TagsView]: its [name] and [id], whether it is selected, how it looks in either
 * state, an optional count ([number], -1 for none) and what a tap does ([clickListener] returns
 * whether the selection flips).
 */
class TagInfo @JvmOverloads constructor(
    var name: String,
    var id: Int = 0,
    var isSelect: Boolean = false,
    var textColor: Int = Color.parseColor("#FF666666"),
    var selectTextColor: Int = Color.parseColor("#FFFF5E8E"),
    var background: Drawable? = null,
    var selectBackground: Drawable? = null,
    var number: Int = -1,
    var drawableLeft: Drawable? = null,
    var drawablePadding: Int = 0,
    var clickListener: ((String, Int) -> Boolean)? = null
)
