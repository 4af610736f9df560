/*
 * Keeps paged state for three feeds (recommended, the user's own and another user's), plus a
 * notification list, and publishes each result through a MutableLiveData. Each fetch resets its
 * page counter to 1 and, in the callback, stores totalPage and moves the counter to the next page;
 * the matching load-more requests that counter and advances it only when the page has items. Fetch
 * results and load-more results go to separate LiveData, so a screen can replace its list on one
 * and append on the other. A fetch must run before load-more, because the counters and totals it
 * sets drive the end checks. It also remembers the current user so callers can tell when the uid
 * changes.
 */
package com.dorvarex.girgir.home.dynamic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.NotifyMsg
import tv.athena.klog.api.Logger

/**
 * 动态列表的ViewModel
 */
class DynamicViewModel : ViewModel() {

    companion object {
        val tag = "DynamicViewModel"
    }

    /**
     * Replaced wholesale by fetchDynamicList; null means the first page came back empty or
     * missing.
     */
    val dynamicList = MutableLiveData<List<DynamicShowInfo>?>()
    val loadMoreDynamicList = MutableLiveData<List<DynamicShowInfo>?>()
    val myDynamicList = MutableLiveData<List<DynamicShowInfo>?>()
    val loadMoreMyDynamicList = MutableLiveData<List<DynamicShowInfo>?>()
    val notifyMsgList = MutableLiveData<List<NotifyMsg>>()
    val otherDynamicList = MutableLiveData<List<DynamicShowInfo>?>()
    val loadMoreOtherDynamicList = MutableLiveData<List<DynamicShowInfo>?>()

    /**
     * Each counter holds the page the next request will send, and a total of 0 means no page count
     * is known yet. With totalPage 3, fetch leaves the counter at 2, two load-mores move it to 3
     * and then 4, and 4 > 3 ends the list.
     */
    var dynamicPage = 1L
    var dynamicTotalPage = 0L
    var myDynamicPage = 1L
    var myDynamicTotalPage = 0L
    var otherDynamicPage = 1L
    var otherDynamicTotalPage = 0L
    var otherCursor = 0L

    fun observeDynamicList(lifecycleOwner: LifecycleOwner, observer: Observer<List<DynamicShowInfo>?>){
        dynamicList.observe(lifecycleOwner, observer)
    }

    fun observeLoadMoreDynamicList(lifecycleOwner: LifecycleOwner, observer: Observer<List<DynamicShowInfo>?>){
        loadMoreDynamicList.observe(lifecycleOwner, observer)
    }

    fun observeNotifyMsgList(lifecycleOwner: LifecycleOwner, observer: Observer<List<NotifyMsg>>){
        notifyMsgList.observe(lifecycleOwner, observer)
    }

    fun observeMyDynamicList(lifecycleOwner: LifecycleOwner, observer: Observer<List<DynamicShowInfo>?>){
        myDynamicList.observe(lifecycleOwner, observer)
    }

    fun observeLoadMoreMyDynamicList(lifecycleOwner: LifecycleOwner, observer: Observer<List<DynamicShowInfo>?>){
        loadMoreMyDynamicList.observe(lifecycleOwner, observer)
    }

    /**
     * Returns false while the total is 0, so before any fetch, or after a response with no
     * totalPage, load-more still sends a request.
     */
    fun isDynamicListEnd(): Boolean {
        return dynamicTotalPage > 0 && dynamicPage > dynamicTotalPage
    }

    fun isMyListEnd(): Boolean {
        return myDynamicTotalPage > 0 && myDynamicPage > myDynamicTotalPage
    }

    fun isOtherListEnd(): Boolean {
        return otherDynamicTotalPage > 0 && otherDynamicPage > otherDynamicTotalPage
    }

    /**
     *  点赞
     */
    fun toggleDynamicLike(dynamicInfo: DynamicShowInfo, callback: ((like: Boolean, dynamic: DynamicShowInfo) -> Unit)?) {
        // A liked item (likeFlag 1) sends 2 to unlike; any other flag sends 1 to like. For
        // example, likeFlag 0 gives opeType 1, and on success likeNum rises by 1 and likeFlag
        // becomes 1.
        val opeType = if ( 1 == dynamicInfo.likeFlag ) 2 else 1
        asyncDynamic.likeDynamic(dynamicInfo.dynamicInfo.dynamicId, opeType) { isSuccess ->
            if (isSuccess) {
                if (opeType != 2) {
                    // The same DynamicShowInfo is changed in place and passed to the callback, so
                    // callers holding it see the new count and flag; a null statisticsInfo skips
                    // only the count.
                    dynamicInfo.statisticsInfo?.run { likeNum += 1 }
                    dynamicInfo.likeFlag = 1
                } else {
                    dynamicInfo.statisticsInfo?.run { likeNum -= 1 }
                    dynamicInfo.likeFlag = 0
                }
                callback?.invoke(true, dynamicInfo)
            } else {
                // On failure neither the flag nor the count is touched.
                callback?.invoke(false, dynamicInfo)
            }
        }
    }

    /**
     * 获取推荐动态列表
     */
    fun fetchDynamicList() {
        // Every fetch restarts at page 1. Afterwards dynamicPage holds the page the next load-more
        // will request: 2 if totalPage >= 1, otherwise still 1.
        dynamicPage = 1L
        asyncDynamic.queryDynamicList(dynamicPage) {
            // A null response sets the total to 0, so the counter stays at 1.
            dynamicTotalPage = it?.totalPage ?: 0
            Logger.info(tag, "requestDynamicList dynamicTotalPage = $dynamicTotalPage")
            if (dynamicTotalPage >= dynamicPage) {
                dynamicPage += 1
            }
            val dynamicListShow = it?.dynamicShowInfo
            if (dynamicListShow?.isNotEmpty() == true) {
                dynamicList.value = dynamicListShow.toList()
            } else {
                // This feed signals empty with null, while the user's own feed posts an empty
                // list.
                dynamicList.value = null
            }
        }
    }

    /**
     * 获取通知列表
     */
    fun fetchDynamicNotifies(onlyUnread: Boolean) {
        // A null response or a nonzero resCode posts an empty list; with onlyUnread set, only
        // messages whose readFlag is 0 are kept.
        asyncDynamic.getNotifyMsgList {
            if (it == null) {
                notifyMsgList.value = arrayListOf()
            } else {
                if (it.resCode == 0) {
                    notifyMsgList.value = it.notifyMsg.filter { v ->
                        if (onlyUnread) {
                            v.readFlag == 0
                        } else {
                            true
                        }
                    }.toMutableList()
                } else {
                    notifyMsgList.value = arrayListOf()
                }
            }
        }
    }

    /**
     * 获取我的个人首页动态列表
     */
    fun fetchMyDynamicList() {
        myDynamicPage = 1L
        asyncDynamic.getMyDynamicList(myDynamicPage) {
            myDynamicTotalPage = it?.totalPage ?: 0
            if (myDynamicTotalPage >= myDynamicPage) {
                myDynamicPage += 1
            }
            val dynamicListShow = it?.dynamicShowInfo
            if (dynamicListShow?.isNotEmpty() == true) {
                myDynamicList.value = dynamicListShow.toList()
            } else {
                // An empty list rather than null, unlike the other two fetches.
                myDynamicList.value = arrayListOf()
            }
        }
    }

    /**
     * 获取他人的个人首页动态列表
     */
    fun fetchOtherDynamicList() {
        otherDynamicPage = 1L
        // otherCursor is sent with every page request.
        asyncDynamic.queryOtherDynamicList(otherDynamicPage, otherCursor) {
            otherDynamicTotalPage = it?.totalPage ?: 0
            if (otherDynamicTotalPage >= otherDynamicPage) {
                otherDynamicPage += 1
            }
            val dynamicListShow = it?.dynamicShowInfo
            if (dynamicListShow?.isNotEmpty() == true) {
                otherDynamicList.value = dynamicListShow.toList()
            } else {
                otherDynamicList.value = null
            }
        }
    }

    /**
     * 加载更多我的个人首页动态
     */
    fun loadMoreMyDynamicList() {
        // The extra zero-total test means this feed never requests more until a fetch has returned
        // at least one page. The other two load-mores still send a request in that case.
        if (isMyListEnd() || myDynamicTotalPage == 0L) {
            ToastUtil2.showToast(R.string.girgir_no_more)
            loadMoreMyDynamicList.value = null
        } else {
            asyncDynamic.getMyDynamicList(myDynamicPage) {
                // The total is refreshed from every page. A null response sets it to 0, which
                // turns the end check off.
                myDynamicTotalPage = it?.totalPage ?: 0
                val dynamicListShow = it?.dynamicShowInfo
                if (dynamicListShow?.isNotEmpty() == true) {
                    loadMoreMyDynamicList.value = dynamicListShow.toList()
                    // The page advances only when items arrive, so after an empty page the next
                    // load-more asks for the same page again.
                    myDynamicPage += 1
                } else {
                    loadMoreMyDynamicList.value = null
                }
            }
        }
    }

    /**
     * 加载推荐动态
     */
    fun loadMoreDynamicList() {
        // The list ends once the page counter exceeds a positive totalPage.
        if (isDynamicListEnd()) {
            ToastUtil2.showToast(R.string.girgir_no_more)
            loadMoreDynamicList.value = null
        } else {
            asyncDynamic.queryDynamicList(dynamicPage) {
                dynamicTotalPage = it?.totalPage ?: 0
                val dynamicListShow = it?.dynamicShowInfo
                if (dynamicListShow?.isNotEmpty() == true) {
                    loadMoreDynamicList.value = dynamicListShow.toList()
                    // Same rule as above: the counter does not move on an empty or failed page.
                    dynamicPage += 1
                } else {
                    loadMoreDynamicList.value = null
                }
            }
        }
    }

    /**
     * 加载更多他人的个人首页动态
     */
    fun loadMoreOtherDynamicList() {
        if (isOtherListEnd()) {
            ToastUtil2.showToast(R.string.girgir_no_more)
            loadMoreOtherDynamicList.value = null
        } else {
            // The same otherCursor goes with every page, and nothing in this class assigns it, so
            // callers set it before fetching.
            asyncDynamic.queryOtherDynamicList(otherDynamicPage, otherCursor) {
                otherDynamicTotalPage = it?.totalPage ?: 0
                val dynamicListShow = it?.dynamicShowInfo
                if (dynamicListShow?.isNotEmpty() == true) {
                    loadMoreOtherDynamicList.value = dynamicListShow.toList()
                    otherDynamicPage += 1
                } else {
                    loadMoreOtherDynamicList.value = null
                }
            }
        }
    }

    private var currentUser : GirgirUser.UserInfo? = null
    fun isUserChanged(newUserInfo: GirgirUser.UserInfo) : Boolean {
        // Compares only uids, and returns true until setCurrentUser has been called, because
        // currentUser is still null.
        return newUserInfo.uid != currentUser?.uid
    }

    fun setCurrentUser(curUser: GirgirUser.UserInfo) {
        currentUser = curUser
    }
}
