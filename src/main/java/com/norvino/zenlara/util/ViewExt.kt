package com.norvino.zenlara.util

import android.view.View

/** The group chat pages' view shorthands. */
fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.visible() = show()

fun View?.gone() = hide()

/** A click handler that takes taps closer than the click helper's interval once. */
fun View?.setThrottledClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(this) }

fun View.setHeight(height: Int) {
    layoutParams = layoutParams?.apply { this.height = height }
}
