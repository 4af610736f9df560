/*
 * Wraps one recommended user together with a mutable flag recording whether a greeting was sent,
 * and reports item type 0 to match the adapter's single layout.
 */
package com.dorvarex.girgir.home.exclusiverecommend

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.svc.notice.nano.Notice
import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class ExclusiveRecommendEntity(
    val info: Notice.StrikeUpUserInfo,
    var sayHiDone: Boolean = false
) : MultiItemEntity {
    override fun getItemType(): Int = 0
}
