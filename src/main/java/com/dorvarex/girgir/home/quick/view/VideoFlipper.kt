package com.dorvarex.girgir.home.quick.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper

/**
 * The heart background's flipper on the quick match page: flips its children while matching; a
 * failure while flipping goes to the listener.
 */
class VideoFlipper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    private var onFlipException: (() -> Unit)? = null

    fun setFlipExceptionListener(listener: () -> Unit) {
        onFlipException = listener
    }

    fun startFlip() {
        runCatching { startFlipping() }.onFailure { onFlipException?.invoke() }
    }

    fun stopFlip() {
        stopFlipping()
    }
}
