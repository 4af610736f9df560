/*
 * Base feed row for list diffing: two rows count as the same item when their item types match, and
 * as the same content when their toString output matches.
 */
package app.feed

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData

abstract class BaseListItem : DifferData {

    override fun areContentsTheSame(data: DifferData): Boolean {
        return this.toString() == data.toString()
    }

    override fun areItemsTheSame(data: DifferData): Boolean {
        return getItemType() == data.getItemType()
    }
}
