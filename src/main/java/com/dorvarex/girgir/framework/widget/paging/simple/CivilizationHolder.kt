package com.dorvarex.girgir.framework.widget.paging.simple

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper

/**
 * One kind of row of a list, drawn by the holder itself: its layout ([getLayoutRes], also named
 * [getLayoutId]), its item type ([getItemType], also named [getMsgType]) and how an item is bound
 * into a row's views ([bindItem]). A holder overrides one name of each.
 */
abstract class CivilizationHolder<T> {

    open fun getLayoutRes(): Int = getLayoutId()

    open fun getLayoutId(): Int = 0

    open fun getItemType(): Int = getMsgType()

    open fun getMsgType(): Int = 0

    abstract fun bindItem(item: ItemHelper, data: T, payloads: List<Any>?)
}
