package com.dorvarex.girgir.framework.widget.paging.adapter

/** A list item that tells whether another one is the same item, and whether it looks the same. */
interface DifferData {
    fun areItemsTheSame(data: DifferData): Boolean

    fun areContentsTheSame(data: DifferData): Boolean
}
