/*
 * Builds, in code and with no layout file, a vertical, centred pair of a fixed 48dp square icon
 * above a text remark. setData can be called again to rebind the same two views with a new URL and
 * text.
 */
package com.norvino.zenlara.chat.ui.view.task

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvino.zenlara.util.AvatarLoader
import tv.athena.util.common.SizeUtils

/** One reward of a family task: its icon above its remark. */
class RewardItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val remarkView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The icon's box is 48dp square, converted to pixels for the device's density, so it keeps
        // that size whatever image is loaded into it.
        addView(iconView, LayoutParams(SizeUtils.dp2px(48f), SizeUtils.dp2px(48f)))
        addView(remarkView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(iconUrl: String, remark: String) {
        AvatarLoader.load(iconUrl, iconView, isCircle = false)
        remarkView.text = remark
    }
}
