/*
 * Binds each PermissionBean to a row with an icon, a name and a description, taken from the item's
 * resource, permissionTitle and describe fields.
 */
package com.dorvarex.girgir.personal.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.personal.R
import model.PermissionBean

class PermissionListAdapter : BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.layout_item_permission_list) {
    override fun convert(
        helper: BaseViewHolder,
        item: PermissionBean?
    ) {
        item?.let {
            var ivImage = helper.getView<ImageView>(R.id.item_permission_image)
            var tvTitle = helper.getView<TextView>(R.id.item_permission_name)
            var describe = helper.getView<TextView>(R.id.item_permission_describe)
            // The icon is set whenever the item is non-null, while the two texts below are
            // conditional.
            ivImage.setImageResource(it.resource)
            // A null or empty title or description is skipped, so that view keeps whatever text it
            // already held.
            if (!TextUtils.isEmpty(item?.permissionTitle)) {
                tvTitle.text = it.permissionTitle
            }
            if (!TextUtils.isEmpty(item?.describe)) {
                describe.text = it.describe
            }
        }
    }
}
