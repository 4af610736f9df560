/*
 * A share tab lists users from the gift interaction query. It wraps each user with intimacy 0 and
 * passes the list to the base fragment on the main thread. observeData runs in the lifecycle scope
 * and loadData in GlobalScope.
 */
package com.dorvarex.girgir.share

import axis.ServiceHub
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.bean.AppShareData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * <P>Description: 应用内分享经常互动 </P>
 */
class InteractiveFragment : AbsShareFragment() {

    companion object {
        const val TAG = "InteractiveFragment"
    }

    override fun getTags(): String = TAG

    override fun title(): Int = R.string.share_app_interactive

    override fun itemCount(): Int = 20

    override fun shareSource(): String = TAG

    override suspend fun observeData(scope: CoroutineScope) {
        // The scope is not used; the query runs directly in the caller's coroutine.
        queryGiftInterActiveList()
    }

    override fun loadData() {
        GlobalScope.launch { queryGiftInterActiveList() }
    }

    private suspend fun notifyData(adapterData: List<AppShareData>): Int = withContext(Dispatchers.Main) {
        updateData(adapterData)
        adapterData.size
    }

    private suspend fun queryGiftInterActiveList() {
        // A missing service or a null result returns early, leaving the current list as it was.
        val userInfos = ServiceHub.getService(IUserService::class.java)?.queryGiftInteractiveList() ?: return
        // This query supplies no intimacy, so each entry gets 0.
        notifyData(userInfos.map { AppShareData(it, 0L) })
    }
}
