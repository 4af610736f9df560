/*
 * Base for item holders: attach stores the item's view as containerView so LayoutContainer view
 * lookups work, and subclasses then bind data with payloads.
 */
package com.norvino.zenlara.chat.ui.view.paging

import android.view.View
import androidx.annotation.CallSuper
import kotlinx.android.extensions.LayoutContainer

abstract class BaseItemHolder<T> : LayoutContainer {
    override var containerView: View? = null

    open fun onInit(item: ItemHelper) {

    }

    @CallSuper
    open fun attach(item: ItemHelper, data: T?) {
        containerView = item.getView()
    }

    abstract fun bind(item: ItemHelper, data: T?, payloads: MutableList<Any>?)
}
