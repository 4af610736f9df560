/*
 * Shows recommended users in a quick adapter list, one avatar per row. The root view of each row's
 * layout must be an AvatarView, or the cast in convert throws.
 */
package com.dorvarex.girgir.home.videomatch

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.AvatarView

class LoopingAvatarAdapter(layoutResId: Int) :
    BaseQuickAdapter<GirgirUser.RecommendUserInfo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: GirgirUser.RecommendUserInfo) {
        val view = helper.itemView as AvatarView
        view.updateAvatarUrl(item.userInfo.avatarUrl)
    }
}
