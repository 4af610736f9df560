package com.dorvarex.girgir.ktv.utils

import android.view.View

/** A click listener in two steps: [onPrepare], then [handleClick]. */
abstract class ClickListener : View.OnClickListener {
    abstract fun onPrepare()

    abstract fun handleClick(v: View?)

    override fun onClick(v: View?) {
        onPrepare()
        handleClick(v)
    }
}
