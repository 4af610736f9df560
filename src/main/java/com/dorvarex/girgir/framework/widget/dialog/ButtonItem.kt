package com.dorvarex.girgir.framework.widget.dialog

/** One button of a [CommonBottomDialog]: its text and what a tap does. */
class ButtonItem(val text: CharSequence?, val listener: OnClickListener?) {

    fun interface OnClickListener {
        fun onClick()
    }
}
