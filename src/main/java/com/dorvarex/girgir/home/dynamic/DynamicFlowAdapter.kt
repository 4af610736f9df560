/*
 * Binds DynamicShowInfo items into a DynamicItemView for a BaseQuickAdapter list. A full bind in
 * convert fills the view and registers five child views for clicks, which reach the item-child
 * listener that DynamicFlowController sets. A bind with a payload goes to convertPayloads, which
 * refreshes only part of the view when the controller sends UPDATE_LIKE_COMMENT through
 * notifyItemChanged.
 */
package com.dorvarex.girgir.home.dynamic

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.home.dynamic.widget.DynamicItemView
import com.jxinsurance.tcqianshou.R
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic

class DynamicFlowAdapter(
        layoutResId: Int
) : BaseQuickAdapter<SpfAsyncdynamic.DynamicShowInfo, BaseViewHolder>(layoutResId) {

    /**
     * Payload marker passed with notifyItemChanged so that updateDynamicPayload runs instead of a
     * full updateDynamicData rebind.
     */
    enum class RefreshType {
        UPDATE_LIKE_COMMENT
    }

    override fun convert(helper: BaseViewHolder, dynamic: SpfAsyncdynamic.DynamicShowInfo?) {
        dynamic ?: return
        helper.getView<DynamicItemView>(R.id.dynamic_item_view)?.updateDynamicData(dynamic)
        // Only ids registered here are delivered to the adapter's item-child click listener.
        helper.addOnClickListener(
                R.id.dynamic_list_item_root,
                R.id.dynamic_preview_strike_up,
                R.id.dynamic_preview_like,
                R.id.dynamic_preview_comment,
                R.id.dynamic_user_avatar
        )
    }

    override fun convertPayloads(
            helper: BaseViewHolder,
            dynamic: SpfAsyncdynamic.DynamicShowInfo?,
            payloads: MutableList<Any>
    ) {
        dynamic ?: return
        if (payloads.isNotEmpty()) {
            // Only the first payload is inspected; with any other payload value nothing is redrawn
            // here.
            if (payloads[0] == RefreshType.UPDATE_LIKE_COMMENT) {
                helper.getView<DynamicItemView>(R.id.dynamic_item_view)?.updateDynamicPayload(dynamic) ?: return
            }
        }
    }
}
