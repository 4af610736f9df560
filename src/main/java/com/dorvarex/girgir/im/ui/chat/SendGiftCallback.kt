package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter

/** Sends a gift from a gift guide row: opens the gift bar. */
class SendGiftCallback(private val position: Int, private val adapter: PagingAdapter<*>, private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        if (position < 0 || position >= adapter.itemCount) return
        fragment.showGiftBar("2")
    }
}
