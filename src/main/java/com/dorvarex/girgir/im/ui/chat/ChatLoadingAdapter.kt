/*
 * Adds a bare ProgressBar row at the list head. LoadStateAdapter's default shows it only while a
 * load runs or has failed.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView

/** The row at the head of the chat while earlier messages load. */
class ChatLoadingAdapter(private val fragment: ChatFragment) : LoadStateAdapter<RecyclerView.ViewHolder>() {

    /**
     * The spinner takes no data, so each holder gets its own unconfigured ProgressBar.
     */
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {}
}
