/*
 * A holder that declares its layout and view type, where bind drops null data, so bindItem is only
 * reached with an item present.
 */
package com.norvino.zenlara.chat.ui.view.paging

import androidx.annotation.LayoutRes

abstract class ItemTypeHolder<T : DifferData> : BaseItemHolder<T>() {

    @LayoutRes
    abstract fun getLayoutRes(): Int

    final override fun bind(item: ItemHelper, data: T?, payloads: MutableList<Any>?) {
        data ?: return
        bindItem(item, data, payloads)
    }

    abstract fun bindItem(item: ItemHelper, data: T?, payloads: MutableList<Any>?)

    abstract fun getItemType(): Int
}
