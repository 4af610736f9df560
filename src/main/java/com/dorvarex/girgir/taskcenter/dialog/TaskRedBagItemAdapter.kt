/*
 * Holds its own copy of the mission list. setData replaces the copy and redraws every row, and
 * each bind fills one card's name, reward and state from that copy.
 */
package com.dorvarex.girgir.taskcenter.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jxinsurance.tcqianshou.R
import com.yy.spf.proto.nano.SpfMission

/** The missions of the newcomer red packet, one card each: its short name, reward and whether it is done. */
class TaskRedBagItemAdapter : RecyclerView.Adapter<TaskRedBagItemAdapter.Holder>() {
    private val items = ArrayList<SpfMission.MissionProgressMsg>()

    /**
     * Copies the items, so later changes to the caller's list do not reach the adapter until
     * setData is called again.
     */
    fun setData(catalogs: ArrayList<SpfMission.MissionProgressMsg>) {
        items.clear()
        items.addAll(catalogs)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.personal_item_task_red_bag, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Falls back to the full mission name when the short name is empty.
        holder.name.text = item.missionShortName.ifEmpty { item.missionName }
        // A mission without reward info shows an empty reward text.
        holder.reward.text = item.missionRewardMsg?.showRewardNick ?: ""
        holder.state.setText(if (item.isFinish) R.string.task_red_bag_done else R.string.task_red_bag_todo)
        // Lets the layout style done cards apart; it is set both ways because holders are reused
        // for other missions.
        holder.itemView.isSelected = item.isFinish
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_task_item_name)
        val reward: TextView = view.findViewById(R.id.tv_task_item_reward)
        val state: TextView = view.findViewById(R.id.tv_task_item_state)
    }
}
