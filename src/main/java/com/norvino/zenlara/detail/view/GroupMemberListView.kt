/*
 * Inflates its layout into itself and drives a horizontal RecyclerView through a private adapter.
 * refreshData replaces the adapter's whole list and redraws every row. setMemberCount and
 * showAdminIcon set the header's count text and manage icon separately, so the count shown comes
 * from the caller, not from the list's size.
 */
package com.norvino.zenlara.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvino.zenlara.R
import com.norvino.zenlara.util.AvatarLoader
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.show
import model.MemberItem

/** The group's members on its detail page: their count, and each with avatar, name and role name. */
class GroupMemberListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val adapter = MemberAdapter()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.groupchat_view_member_list, this, true)
        findViewById<RecyclerView>(R.id.rvMembers).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The qualified this is needed because inside apply a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@GroupMemberListView.adapter
        }
    }

    fun setMemberCount(count: Int) {
        findViewById<TextView>(R.id.tvMemberCount).text = context.getString(R.string.groupchat_member_count, count)
    }

    fun showAdminIcon(show: Boolean) {
        findViewById<ImageView>(R.id.ivMemberManage).apply { if (show) show() else hide() }
    }

    fun refreshData(list: List<MemberItem>) {
        // The list is copied, so later changes to the caller's list, such as the view model
        // refilling its members, reach the adapter only on the next refreshData.
        adapter.items = ArrayList(list)
        // There is no diffing: every row rebinds on each refresh.
        adapter.notifyDataSetChanged()
    }

    private class MemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<MemberItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.groupchat_item_detail_member, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.tvMemberName).text = item.user.nickname
            view.findViewById<TextView>(R.id.tvMemberRole).apply {
                text = item.roleInfo.roleName
                // An empty role name hides the role label, so a member without a role shows no
                // blank line.
                visibility = if (item.roleInfo.roleName.isEmpty()) View.GONE else View.VISIBLE
            }
            AvatarLoader.load(item.user.logoUrl, view.findViewById(R.id.ivMemberAvatar))
        }

        override fun getItemCount(): Int = items.size
    }
}
