/*
 * Each text becomes its own centred, white TextView child of this ViewFlipper. setDatas replaces
 * all children, and the two animator methods start or stop the flipping between them.
 */
package com.dorvarex.girgir.framework.widget.banner.text

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import android.widget.ViewFlipper

/** A line of text that rolls through its texts one after the other. */
class TextBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    init {
        // Each child stays up for 3000 ms before the next one is shown.
        flipInterval = 3000
    }

    fun setDatas(texts: List<String>) {
        // Flipping is stopped first, so a new list never keeps rolling until startViewAnimator is
        // called again.
        stopFlipping()
        removeAllViews()
        texts.forEach { text ->
            addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                setTextColor(0xFFFFFFFF.toInt())
            })
        }
    }

    fun startViewAnimator() = startFlipping()

    fun stopViewAnimator() = stopFlipping()
}
