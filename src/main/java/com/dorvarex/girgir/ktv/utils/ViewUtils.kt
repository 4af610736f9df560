/*
 * Wraps a no-argument lambda in a ClickListener subclass; handleClick calls the lambda and ignores
 * the clicked view.
 */
package com.dorvarex.girgir.ktv.utils

import android.view.View

inline fun View.setClickListener(crossinline listener: () -> Unit) {
    this.setOnClickListener(object : ClickListener() {
        public override fun onPrepare() {
        }

        public override fun handleClick(v: View?) {
            listener.invoke()
        }
    })
}
