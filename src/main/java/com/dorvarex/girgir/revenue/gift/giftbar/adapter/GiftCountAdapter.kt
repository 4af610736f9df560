package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dorvarex.girgir.revenue.R

/**
 * The counts a gift can be sent in (the bar's count list). A surprise gift (type 15) is sent at
 * most 10 at a time, so its list shows only the small counts (hideChoices leaves them all).
 */
class GiftCountAdapter(private val context: Context) : BaseAdapter() {
    private var counts: List<Int> = ALL_COUNTS

    fun showChoices() {
        counts = ALL_COUNTS.filter { it <= 10 }
        notifyDataSetChanged()
    }

    /** Shows the list again (the family panel's count list, before it opens). */
    fun refresh() {
        notifyDataSetChanged()
    }

    fun hideChoices() {
        counts = ALL_COUNTS
        notifyDataSetChanged()
    }

    override fun getCount(): Int = counts.size

    override fun getItem(position: Int): Any = counts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_gift_count, parent, false)
        view.findViewById<TextView>(R.id.tv_gift_count).text = counts[position].toString()
        return view
    }

    companion object {
        private val ALL_COUNTS = listOf(1314, 520, 188, 66, 10, 1)
    }
}
