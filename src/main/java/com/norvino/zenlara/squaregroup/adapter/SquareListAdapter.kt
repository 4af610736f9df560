package com.norvino.zenlara.squaregroup.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvino.zenlara.R
import com.norvino.zenlara.squaregroup.bean.SquareListEntity
import com.norvino.zenlara.util.AvatarLoader

/**
 * The group square's list of groups (isSearch: a search's results): each row the group's logo,
 * name and intro.
 */
class SquareListAdapter(data: ArrayList<SquareListEntity>, isSearch: Boolean) :
    BaseQuickAdapter<SquareListEntity, BaseViewHolder>(R.layout.groupchat_item_square_group, data) {

    override fun convert(helper: BaseViewHolder, item: SquareListEntity) {
        val detail = item.familyDtail
        AvatarLoader.load(detail?.logoUrl, helper.getView<ImageView>(R.id.ivSquareLogo), isCircle = false)
        helper.setText(R.id.tvSquareName, detail?.name ?: "")
        helper.setText(R.id.tvSquareIntro, detail?.intro ?: "")
    }
}
