/*
 * List row of view type 2 that carries a visitor count and an optional visitor list, both unset by
 * default.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser

class VisitorGroupItem : MultiItemEntity {
    override fun getItemType(): Int {
        return 2
    }

    var count = 0
    var visitors: List<GirgirUser.UserVisitor>? = null
}
