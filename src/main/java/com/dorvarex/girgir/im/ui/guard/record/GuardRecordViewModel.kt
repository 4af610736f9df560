/*
 * Loads a paged guard ranking for one rank type and publishes it through LiveData for the list,
 * refresh end, load-more end and emptiness. getGuardData checks connectivity, sets the page, tags
 * the request with a new taskId, and calls queryGuardRankList, which asks ChatRepository and runs
 * the callback on the main thread. The tag returned with each response lets a refresh record
 * itself in lastPage, so load-more answers from before that refresh are dropped. refreshState or
 * loadMoreState is set to true when a request ends, whether it succeeds or fails, and also on the
 * offline path.
 */
package com.dorvarex.girgir.im.ui.guard.record

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuardRecordViewModel(private val guardRank: IIMChatService.GuardRank, ) : ViewModel() {
    /**
     * Refresh resets this to 1 and load-more increments it before the request, so it always names
     * the page just asked for.
     */
    private var page = 1
    private var pageSize = 20
    /**
     * Holds the taskId of the latest successful refresh, not a page number, and is compared
     * against postTaskId.
     */
    var lastPage = 0
    /**
     * Incremented once per request and captured by that request's callback, so each response can
     * be told apart from newer ones.
     */
    private var taskId = 0
    var enableNew = false
    /**
     * Load-more appends to the same ArrayList in place, then reassigns it so that observers are
     * notified.
     */
    val listData = MediatorLiveData<ArrayList<Guard.GuardRankListItem>>()
    val refreshState = MediatorLiveData<Boolean>()
    val loadMoreState = MediatorLiveData<Boolean>()

    val emptyState = MediatorLiveData<Boolean>()

    fun getGuardData(isRefresh: Boolean) {
        val connectivityManager =
            AppManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo and a network that is not connecting are both treated as
        // offline, and no request is sent.
        if (info == null || !info.isConnectedOrConnecting) {
            if (isRefresh){
                refreshState.value = true
            }else{
                loadMoreState.value = true
            }
            // Gives observers an empty list instead of leaving the value unset.
            if(listData.value == null){
                listData.value = arrayListOf()
            }
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        taskId++
        queryGuardRankList(page, taskId, isRefresh) { postTaskId, isSuccess, isRefresh, data, enableNew ->
            if (isRefresh) refreshState.value = true else loadMoreState.value = true
            if (isSuccess) {
                this.enableNew = enableNew
                if (isRefresh) {
                    // After a refresh with taskId 5, a load-more that was started with taskId 4 is
                    // discarded.
                    lastPage = postTaskId
                    listData.value = data
                   emptyState.value = data.isEmpty()
                } else {
                    // Load-more results issued before the latest refresh are ignored
                    if (postTaskId > lastPage) {
                        listData.value?.let {
                            // Duplicates are skipped by uid; for example, if the existing uids are
                            // {1,2} and the page holds {2,3}, only 3 is appended.
                            val newItems = filterNewItems(data, it)
                            it.addAll(newItems)
                            listData.value = it

                            // Reflects whether this page added anything, not whether the whole
                            // list is empty.
                            emptyState.value = newItems.isEmpty()

                            if(newItems.isEmpty()){
                                ToastUtils.showShortToast("没有更多数据了")
                            }
                        }
                    }
                }
            } else {
                // Only the newest failed load-more rolls the page back, so the next load-more asks
                // for the same page again; a stale failure leaves the newer request's page alone.
                if (!isRefresh && postTaskId == taskId) {
                    page--
                }
                if(listData.value == null){
                    listData.value = arrayListOf()
                }
                ToastUtils.showToastRes(R.string.network_error)
            }
        }
    }

    private  fun filterNewItems(
        curData: ArrayList<Guard.GuardRankListItem>,
        alreadyData: ArrayList<Guard.GuardRankListItem>
    ): ArrayList<Guard.GuardRankListItem> {
        val list = ArrayList<Guard.GuardRankListItem>()
        for (item in curData) {
            // This scans the whole current list once for each incoming item.
            val exist = alreadyData.any { it.uid == item.uid }
            if (!exist) {
                list.add(item)
            }
        }
        return list
    }

    private fun queryGuardRankList(
        page: Int,
        taskId: Int,
        isRefresh: Boolean,
        callback: (Int, Boolean, Boolean, ArrayList<Guard.GuardRankListItem>, Boolean) -> Unit
    ){
        // errorMsg is not used; the launch on Dispatchers.Main is needed because LiveData.value
        // may only be set on the main thread.
        ChatRepository.queryGuardRankList(guardRank, page, pageSize){  isSuccess, data, errorMsg, enableNew ->
            viewModelScope.launch(Dispatchers.Main) {
                callback(taskId, isSuccess, isRefresh, data, enableNew)
            }

        }
    }

}
