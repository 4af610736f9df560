/*
 * Shows a one-based position over a total, rebuilt whenever either value changes. When the total
 * is 0 the text is empty.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.hello

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows which topic of how many is on screen ("2/5"). */
class TopicScrollTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var sum = 0
    private var current = 0

    fun setSum(sum: Int) {
        this.sum = sum
        update()
    }

    fun setCurIndex(index: Int) {
        current = index
        update()
    }

    private fun update() {
        // Index 1 with sum 5 shows "2/5".
        text = if (sum == 0) "" else "${current + 1}/$sum"
    }
}
