/*
 * A share tab lists users from cached chats. It reads the cached chat uids, fetches their user
 * infos and intimacy values concurrently, pairs them by uid and hands the list to the base
 * fragment on the main thread. observeData runs this in the base fragment's lifecycle scope, while
 * loadData runs it in GlobalScope, which is not bound to the fragment.
 */
package com.dorvarex.girgir.share

import axis.ServiceHub
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.bean.AppShareData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * <P>Description: 应用内分享好友 </P>
 */
class AppFriendsFragment : AbsShareFragment() {

    companion object {
        const val TAG = "AppFriendsFragment"
    }

    override fun getTags(): String = TAG

    override fun title(): Int = R.string.share_app_friends

    override fun itemCount(): Int = 5

    override fun shareSource(): String = TAG

    override suspend fun observeData(scope: CoroutineScope) {
        loadCacheChatsAndUserInfos(scope)
    }

    override fun loadData() {
        GlobalScope.launch { loadCacheChatsAndUserInfos(this) }
    }

    private suspend fun loadCacheChatsAndUserInfos(scope: CoroutineScope) {
        // With no service or no uids returned, nothing is sent to updateData, so neither the list
        // nor the empty hint changes.
        val uidList: LongArray = ServiceHub.getService(IUserService::class.java)?.getCacheChatUids() ?: return
        // user infos and intimacies are fetched in parallel
        val deferred1 = scope.async<List<GirgirUser.UserInfo>> {
            ServiceHub.getService(IUserService::class.java)?.getUserInfosSuspend(uidList) ?: emptyList()
        }
        val deferred2 = scope.async<Map<Long, GirgirNotice.UserIntimacy>> {
            ServiceHub.getService(IUserService::class.java)?.getUserIntimacies(uidList) ?: emptyMap()
        }
        val userInfos = deferred1.await()
        val intimacies = deferred2.await()
        // The result follows the order of userInfos and defaults a missing intimacy to 0; for
        // example, users 1 and 2 with intimacies {1: 30} give [(1, 30), (2, 0)].
        notifyData(userInfos.map { AppShareData(it, intimacies[it.uid]?.intimacy ?: 0L) })
    }

    /**
     * updateData touches views, so it runs on Main; the returned size is not read by the callers
     * here.
     */
    private suspend fun notifyData(adapterData: List<AppShareData>): Int = withContext(Dispatchers.Main) {
        updateData(adapterData)
        adapterData.size
    }
}
