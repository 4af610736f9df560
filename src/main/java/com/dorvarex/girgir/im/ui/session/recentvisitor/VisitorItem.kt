/*
 * List row of view type 0 for a visitor shown unlocked.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser

class VisitorItem(var visitor: GirgirUser.UserVisitor?) : MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
