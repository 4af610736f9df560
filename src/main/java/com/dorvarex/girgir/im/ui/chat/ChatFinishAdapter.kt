/*
 * Adds a one-line text row at the list head with im_chat_no_more_msg, shown only after paging
 * reports there are no earlier messages.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.im.R

/** The row at the head of the chat once all earlier messages are loaded. */
class ChatFinishAdapter(private val fragment: ChatFragment) : LoadStateAdapter<RecyclerView.ViewHolder>() {

    /**
     * Only NotLoading with endOfPaginationReached qualifies, so this row and ChatLoadingAdapter's
     * spinner never appear together.
     */
    override fun displayLoadStateAsItem(loadState: LoadState): Boolean = loadState is LoadState.NotLoading && loadState.endOfPaginationReached

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setText(R.string.im_chat_no_more_msg) }) {}

    /**
     * The text is set when the holder is built, so binding has nothing to update.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {}
}
