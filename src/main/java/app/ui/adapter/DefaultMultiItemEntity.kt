/*
 * Supplies a list-adapter item whose view type is always the constant 1.
 */
package app.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

class DefaultMultiItemEntity : MultiItemEntity {

    override fun getItemType(): Int = 1

}
