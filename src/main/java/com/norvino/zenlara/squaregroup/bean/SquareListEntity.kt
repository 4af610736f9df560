package com.norvino.zenlara.squaregroup.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.duowan.voice.family.protocol.svc.FamilySvcSquare

/** A row of the group square's lists: a group ([familyDtail]) of row kind type. */
class SquareListEntity(private val type: Int) : MultiItemEntity {

    var familyDtail: FamilySvcSquare.FamilyDetail? = null

    override fun getItemType(): Int = type
}
