/*
 * Keeps a paged list of recommended users for a home tab. refresh reloads page 1 into
 * userListData, and release fetches the page after the current one into refreshData, both through
 * HomeDataSource.getRecommendPayChatUsers. The users list holds the items delivered since the last
 * refresh and is used to drop repeats from later pages, along with the signed-in user. Each
 * refresh bumps generation, so a release response that arrives after it only emits null and does
 * not append to the reset list. Observers receive null when there is no network or the request
 * fails.
 */
package com.dorvarex.girgir.home.page.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.home.data.source.HomeDataSource
import com.dorvarex.girgir.home.page.home.beans.NewUserItem
import com.jxinsurance.tcqianshou.R
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.util.GlobalConfig
import tv.athena.util.NetworkUtils

class NewUserViewModel : HomeSubViewModel() {
    companion object {
        val TAG = "NewUserViewModel"
    }

    /**
    不能刷新了
     */
    private var noMoreData = false

    /**
     * Last page loaded; refresh resets it to 1, and release advances it only when its response
     * contains users.
     */
    private var page = 1
    /**
     * Incremented by each refresh; release captures it before requesting and discards its response
     * if it has changed.
     */
    private var generation = 0
    /**
     * Items emitted since the last refresh, used as the reference set for duplicate filtering; the
     * refresh callback mutates it inside synchronized(users).
     */
    private val users = mutableListOf<NewUserItem>()

    /**
     * Receives release results: a filtered page, an empty list when the server returned no users,
     * or null on no network, failure, a missing user array or a stale response.
     */
    private val refreshData = MutableLiveData<List<NewUserItem>>()

    /**
     * Receives refresh results: the filtered first page, or null when there is no network or the
     * request fails.
     */
    private val userListData = MutableLiveData<List<NewUserItem>>()

    fun observeUserList(owner: LifecycleOwner, observer: Observer<List<NewUserItem>?>) {
        userListData.observe(owner, observer)
    }

    fun observeRefresh(owner: LifecycleOwner, observer: Observer<List<NewUserItem>?>) {
        refreshData.observe(owner, observer)
    }

    // Drops entries already in srcList and the current user from destList
    private fun filterUsers(
        srcList: List<NewUserItem>?,
        destList: List<NewUserItem>?
    ): List<NewUserItem> {
        // If either list is null the result is empty. Otherwise the src uids plus
        // AuthManager.getUid() form a set, and dest items whose uid is in it are dropped, keeping
        // dest order. For example, src uids {5}, own uid 7 and dest uids [5, 7, 9] give [9].
        val destUserList = mutableListOf<NewUserItem>()
        if (srcList != null && destList != null) {
            val srcUIDs = srcList.map { it.userInfo.uid }.toMutableSet()
            srcUIDs.add(AuthManager.getUid())
            destList.forEach {
                val isContain = srcUIDs.contains(it.userInfo.uid)
                if (!isContain) {
                    destUserList.add(it)
                }
            }
        }
        return destUserList
    }

    override fun refresh() {
        // Without network a toast is shown and null is emitted, leaving page and generation
        // unchanged.
        if (!NetworkUtils.isNetworkAvailable(GlobalConfig.getAppContext())) {
            ToastUtil2.showToast(R.string.str_net_work_not_available)
            userListData.value = null
            return
        }
        page = 1
        // Bumping generation here makes any release still in flight ignore its response.
        generation++
        HomeDataSource.getRecommendPayChatUsers(page, object : IDataCallback<GirgirUser.GetRecommendPayChatUsersResp> {
            override fun onDataLoaded(result: GirgirUser.GetRecommendPayChatUsersResp) {
                Logger.info(TAG, "onDataLoaded: $result")
                synchronized(users) {
                    // users is cleared before filtering, so filterUsers here removes only the
                    // signed-in user, and the new page becomes the whole list.
                    users.clear()
                    val destUserList = mutableListOf<NewUserItem>()

                    result.userInfos?.let {
                        destUserList.addAll(NewUserItem.fromUserInfos(it.toList()))
                    }
                    val filterUsers = filterUsers(users, destUserList)
                    Logger.info(TAG, "onDataLoaded.size: ${users.size}")
                    // Clears the end-of-list mark left by an earlier empty release page.
                    if (noMoreData) {
                        noMoreData = false
                    }
                    userListData.value = filterUsers
                    users.addAll(filterUsers)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                Logger.info(TAG, "onDataNotAvailable: $errorCode $desc")
                userListData.value = null
            }
        })
    }

    override fun release() {
        // Same network guard as refresh, but null goes to refreshData.
        if (!NetworkUtils.isNetworkAvailable(GlobalConfig.getAppContext())) {
            ToastUtil2.showToast(R.string.str_net_work_not_available)
            refreshData.value = null
            return
        }

        // Requests page + 1 without changing page yet. With page 3 it asks for page 4, and page
        // becomes 4 only if that response has users.
        val index = page + 1
        val requestGeneration = generation
        HomeDataSource.getRecommendPayChatUsers(index, object : IDataCallback<GirgirUser.GetRecommendPayChatUsersResp> {
            override fun onDataLoaded(result: GirgirUser.GetRecommendPayChatUsersResp) {
                Logger.info(TAG, "onDataLoaded: $result")
                // A refresh started after this request: only the load-more spinner is closed.
                if (requestGeneration != generation) {
                    refreshData.value = null
                    return
                }
                // A null userInfos emits null. An empty one sets noMoreData and emits an empty
                // list, leaving page unchanged.
                result.userInfos?.let { inArrays ->
                    val destList = mutableListOf<NewUserItem>()
                    destList.addAll(NewUserItem.fromUserInfos(inArrays.toList()))
                    if (destList.size > 0) {
                        page += 1
                        noMoreData = false
                    } else {
                        noMoreData = true
                    }
                    if (noMoreData) {
                        refreshData.value = mutableListOf()
                        return
                    }

                    // Items already in users and the signed-in user are dropped before emitting
                    // and appending. A page made only of known users therefore emits an empty list
                    // but has still advanced page.
                    val filterUsers = filterUsers(users, destList)
                    Logger.info(
                        TAG,
                        "after filter result size = ${filterUsers.size} for page $page."
                    )
                    refreshData.value = filterUsers
                    users.addAll(filterUsers)
                } ?: kotlin.run {
                    refreshData.value = null
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                Logger.info(TAG, "onDataNotAvailable: $errorCode $desc")
                refreshData.value = null
            }
        })
    }

    fun isDirectChatEnabled(): Boolean {
        // Returns false when no IABTestService is registered with Axis.
        return Axis.getService(IABTestService::class.java)?.isRecomDirectChat() ?: false
    }

}
