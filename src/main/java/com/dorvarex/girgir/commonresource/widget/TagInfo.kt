package com.dorvarex.girgir.commonresource.widget

import android.graphics.drawable.Drawable

/**
 * One tag of a tag list: its text, its id ([number]) and whether it is selected, with optional
 * looks for both states (0 or null keeps the view's own).
 */
data class TagInfo(
    val name: String,
    val number: Int,
    var isSelect: Boolean = false,
    var background: Drawable? = null,
    var selectBackground: Drawable? = null,
    var textColor: Int = 0,
    var selectTextColor: Int = 0
)
