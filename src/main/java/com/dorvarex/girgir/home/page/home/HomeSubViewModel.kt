/*
 * Base for home sub-page view models: subclasses implement refresh and release and share the
 * loading flag and page index. excludeExisting drops a new page's users that are already shown.
 */
package com.dorvarex.girgir.home.page.home

import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.home.page.home.beans.HomeUserItem
import tv.athena.auth.api.AuthManager

abstract class HomeSubViewModel: ViewModel() {

    protected var loading = false
    protected var pageIndex = 1

    abstract fun refresh()

    abstract fun release()

    /**
     * Keeps the targetList items whose uid is neither in all nor the signed-in user's uid.
     * Duplicates inside targetList stay, because the set is not updated as items are kept.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : HomeUserItem> excludeExisting(all: List<HomeUserItem>, targetList: List<HomeUserItem>): List<T> {
        val list = mutableListOf<T>()
        val set = all.map { it.info.userInfo.uid }.toHashSet()
        set.add(AuthManager.getUid())
        for ((_, item) in targetList.withIndex()) {
            if (!set.contains(item.info.userInfo.uid)) {
                list.add(item as T)
            }
        }

        return list
    }
}
