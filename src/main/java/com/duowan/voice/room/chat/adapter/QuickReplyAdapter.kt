/*
 * Recycler adapter that shows a list of strings as quick-reply rows, with one inflated text item
 * per string.
 */
package com.duowan.voice.room.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder

class QuickReplyAdapter(context: Context) : BaseRecycleAdapter<String>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Inflated against the parent for layout params but not attached, since the RecyclerView
        // adds the view itself.
        val item = LayoutInflater.from(context).inflate(R.layout.item_room_text_quick_reply, parent, false)
        return QuickReplayViewHolder(item)
    }


    public inner class QuickReplayViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The item layout's root must be a TextView: the cast tolerates only null, and any other
         * view class throws ClassCastException. The position indexes straight into items.
         */
        override fun initializeData(position: Int) {
            (itemView as TextView?)?.text = items[position]
        }
    }
}
