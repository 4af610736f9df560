/*
 * Vertical scrolling of the chat list is refused while the fragment's long-press popup is showing,
 * so the list stays still under it.
 */
package com.dorvarex.girgir.im.ui.chat

import android.content.Context
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper

class ChatLinearLayoutManager(
    private val fragment: ChatFragment,
    context: Context,
) : LinearLayoutManagerWrapper(context, 1, true) {

    override fun canScrollVertically(): Boolean {
        val window = fragment.chatLongClickPop
        if (window != null && window.isShowing) {
            return false
        }
        return true
    }
}
