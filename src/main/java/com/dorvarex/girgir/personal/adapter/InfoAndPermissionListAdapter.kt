/*
 * Shows each InfoAndPermission entry as one row whose only bound content is its title in tv_title;
 * a null item leaves the row's views as they were.
 */
package com.dorvarex.girgir.personal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.appconfig.bean.InfoAndPermission
import com.dorvarex.girgir.personal.R

class InfoAndPermissionListAdapter : BaseQuickAdapter<InfoAndPermission, BaseViewHolder>(R.layout.personal_info_and_permission_item) {
    override fun convert(helper: BaseViewHolder, permission: InfoAndPermission?) {
        permission?.let {
            helper.setText(R.id.tv_title, it.title)
        }
    }
}
