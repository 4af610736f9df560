/*
 * Wraps one DynamicShowInfo for a diffing list. Rows are the same item when their dynamic ids
 * match, and their contents are the same when the two infos' toString texts are equal.
 */
package com.dorvarex.girgir.dynamic.repository.pagingsource

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo

/** One dynamic in a paged list. */
class DynamicItem(val info: DynamicShowInfo) : DifferData {

    override fun getItemType(): Int = 1

    override fun areItemsTheSame(data: DifferData): Boolean =
        data is DynamicItem && data.info.dynamicInfo?.dynamicId == info.dynamicInfo?.dynamicId

    override fun areContentsTheSame(data: DifferData): Boolean =
        data is DynamicItem && data.info.toString() == info.toString()
}
