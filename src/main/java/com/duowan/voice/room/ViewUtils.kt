/*
 * Removes a view from its ViewGroup parent, first ending any pending transition; it does nothing
 * otherwise.
 */
package com.duowan.voice.room

import android.view.View
import android.view.ViewGroup

internal fun View.removeFromParent() {
    (parent as? ViewGroup)?.apply {
        endViewTransition(this@removeFromParent)
        removeView(this@removeFromParent)
    }
}
