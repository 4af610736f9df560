/*
 * List row of view type 1, used for visitors shown locked to non-VIP users.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser

class LockedVisitorItem(var visitor: GirgirUser.UserVisitor?): MultiItemEntity {
    override fun getItemType(): Int {
        return 1
    }
}
