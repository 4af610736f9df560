/*
 * Binds report reasons into selectable text items. Each tap flips isSelected on the item itself
 * and rebinds the whole list, so the selection stays correct when views are recycled, and any
 * number of items can be selected at once.
 */
package com.duowan.voice.videochat.facemonitor

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.videochat.R

open class ReportListGridAdapter : BaseQuickAdapter<FaceMonitorDataSource.ReportItem, BaseViewHolder>(R.layout.item_report) {
    override fun convert(helper: BaseViewHolder, item: FaceMonitorDataSource.ReportItem?) {
        if (item == null) return
        helper.getView<TextView>(R.id.tv_content)?.text = item.desc
        helper.getView<TextView>(R.id.tv_content).isSelected = item.isSelected
        helper.getView<TextView>(R.id.tv_content)?.setOnClickListener {
            item.isSelected = !item.isSelected
            notifyDataSetChanged()
        }
    }
}
