/*
 * Binds Long items to a time row formatted as month-day hour:minute in the default locale and time
 * zone.
 */
package com.dorvarex.girgir.im.ui.chat

import android.widget.TextView
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.simple.ItemBinder
import com.dorvarex.girgir.im.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A time line between messages: the item is the time in milliseconds. */
class ChatTimeItemBinder : ItemBinder<Long>() {

    override val layoutId: Int = R.layout.im_item_chat_time

    /**
     * Stays above message view types while ordinal+100*side+1000*variant remains below 10000.
     */
    override val viewType: Int = TIME_TYPE

    /**
     * Any Long in the list becomes a time row, so message data must not contain other Longs.
     */
    override fun accept(item: Any): Boolean = item is Long

    override fun bind(helper: ItemHelper, item: Long) {
        // A fresh SimpleDateFormat is made on every bind, since that class keeps mutable state.
        helper.findViewById<TextView>(R.id.tv_chat_time).text =
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(item))
    }

    companion object {
        const val TIME_TYPE = 10000
    }
}
