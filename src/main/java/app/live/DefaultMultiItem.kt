/*
 * A list item entity whose item type is always zero, for multi-type adapters.
 */
package app.live

import com.chad.library.adapter.base.entity.MultiItemEntity

class DefaultMultiItem : MultiItemEntity {
    override fun getItemType() = 0
}
