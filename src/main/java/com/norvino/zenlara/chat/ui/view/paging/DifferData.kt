/*
 * Items report a view type, and their identity and content checks default to equals with no change
 * payload.
 */
package com.norvino.zenlara.chat.ui.view.paging

interface DifferData {

    fun getItemType(): Int

    fun areItemsTheSame(data: DifferData): Boolean = this == data

    fun areContentsTheSame(data: DifferData): Boolean = this == data

    fun getChangePayload(data: DifferData): Any? = null
}
