/*
 * Turns the chat list's paging load states into a loading overlay. The overlay is shown while a
 * load runs at the top of the list, then hidden once loading stops, and a message refresh is
 * scheduled. Each call first stamps the shared loadingData ref with the current time.
 */
package com.dorvarex.girgir.im.ui.chat

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.im.R
import kotlin.jvm.internal.Ref

internal class LoadStatesObserver(
    private val loadingData: Ref.LongRef,
    private val fragment: ChatFragment,
) {
    fun onLoadStates(it: CombinedLoadStates) {
        loadingData.element = System.currentTimeMillis()
        if (it.refresh == LoadState.Loading) {
            val rv = fragment.`_$_findCachedViewById`(R.id.rv_chat) as ChatRecyclerView
            val lm =
                rv.layoutManager as LinearLayoutManagerWrapper
            val firstVisible = lm.findFirstVisibleItemPosition()
            // A value of -1 means no item is visible, as with an empty list, and 0 means the first
            // item is visible.
            if (firstVisible == -1 || firstVisible == 0) {
                fragment.setOverlayShown(true)
            }
        } else if (it.append == LoadState.Loading) {
            val rv = fragment.`_$_findCachedViewById`(R.id.rv_chat) as ChatRecyclerView
            val lm =
                rv.layoutManager as LinearLayoutManagerWrapper
            if (lm.findFirstVisibleItemPosition() == 0) {
                fragment.setOverlayShown(true)
            }
        } else if (fragment.isOverlayShown()) {
            fragment.setOverlayShown(false)
            fragment.scheduleMsgRefresh()
        }
    }
}
