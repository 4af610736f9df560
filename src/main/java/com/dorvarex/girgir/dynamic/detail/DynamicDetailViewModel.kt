/*
 * Backs a detail screen for one dynamic post. It holds the post's show info, pages of comments,
 * and the result codes of delete, pin and unpin actions in LiveData that the screen observes.
 * fetchDynamicDetail2 shows cached info first and then asks the network, whose reply also gives
 * the first comment page. commentPage counts successful pages, so loadMoreComments should only run
 * after that first fetch. Likes and comments change counts by editing the current DynamicShowInfo
 * in place and setting it again. Admin actions run on DispatcherUtil.getDispatcher() and deliver
 * their results with postValue or on Dispatchers.Main.
 */
package com.dorvarex.girgir.dynamic.detail

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import adapter.ItemTypes
import axis.ServiceHub
import log.LogUtil
import auth.IdGenerator
import statistics.DynamicStatistics
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.dynamic.repository.DynamicAdminRepository
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.framework.dataconfig.CivilizationHolder
import com.dorvarex.girgir.framework.kt.CodeMessage
import com.dorvarex.girgir.framework.util.DispatcherUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.framework.widget.paging.tools.LockedLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.util.AppContextHolder

class DynamicDetailViewModel : ViewModel() {

    companion object {
        private const val TAG = "DynamicDetailViewModel"

        /**
         * Holds 120 when the app is debuggable and 86400 (3600 * 24) otherwise; it is a var, so
         * other code can change it at runtime.
         */
        var cacheDuration = if (AppContextHolder.isDebuggable) 120 else 3600 * 24
    }

    /**
     * Each emission holds only the items of the newest page, not the whole list so far.
     * loadMoreComments sets it to null on failure.
     */
    private val commentsLiveData = SafeLiveData<List<ItemTypes.BaseItem>>()
    val dynamicShowLiveData = SafeLiveData<SpfAsyncdynamic.DynamicShowInfo>()
    /**
     * This and the two fields below carry the server resCode of the last delete, pin or unpin. The
     * code may be null when the reply had no data.
     */
    private val deleteResultLiveData = LockedLiveData<Int>()
    private val topResultLiveData = LockedLiveData<Int>()
    private val cancelTopResultLiveData = LockedLiveData<Int>()
    val newCommentLiveData = LockedLiveData<ItemTypes.BaseItem>()
    val commentErrorLiveData = LockedLiveData<CodeMessage<Int, String>>()

    var dynamicId: Long = 0L
    var authorUid: Long = 0L
    var sourceType = DynamicDetailSource.DYNAMIC_LIST.source

    /**
     * Makes reportView send at most once per view model instance.
     */
    var alreadyRequested = false
    var isOwner = false
    /**
     * Index of the next page that loadMoreComments asks for. Each successful detail fetch or
     * load-more adds one, so after one fetch it is 1.
     */
    var commentPage = 0L
    /**
     * Set only when the detail request returns resCode 9; nothing shown here sets it back to
     * false.
     */
    var dynamicNotFound = false

    /**
     * Stays false until queryDynamicAdmin completes with data; it is written on the main
     * dispatcher.
     */
    var isAdmin = false
        private set

    /**
     * Gender falls back to 0 when no show info has loaded yet. An early call still uses up the one
     * allowed report.
     */
    fun reportView() {
        if (alreadyRequested) return
        alreadyRequested = true
        val gender = dynamicShowLiveData.value?.userInfo?.gender ?: 0
        DynamicStatistics.Reporter.reportView(sourceType, gender, dynamicId, authorUid)
    }

    /**
     * A null reply shows a failure toast. resCode 0 emits the new comment: a leaf item when
     * isParentComment is true, otherwise a child item under topCommentId. It then adds one to the
     * count. Any other code goes to commentErrorLiveData. parentCommentId is only passed on to the
     * request.
     */
    fun postComment2(
        content: String,
        parentCommentId: Long,
        topCommentId: Long,
        isParentComment: Boolean,
    ) {
        LogUtil.info(
            TAG,
            "postComment() content: $content, parentCommentId: $parentCommentId, topCommentId: $topCommentId, isParentComment: $isParentComment,"
        )
        DynamicRepository.postComment(
            content,
            dynamicId,
            parentCommentId,
            topCommentId
        ) {
            if (it == null) {
                LogUtil.info(TAG, "postComment() failed")
                ToastUtils.showToastRes(R.string.dynamic_comment_failed)
                return@postComment
            }
            if (it.resCode == 0) {
                newCommentLiveData.value =
                    if (isParentComment)
                        CivilizationHolder.toLeafItem(it.commentShowInfo)
                    else
                        CivilizationHolder.toChildItem(it.commentShowInfo, topCommentId)
                increaseCommentCount()
                DynamicStatistics.Reporter.reportCommentSuccess(
                    1,
                    1,
                    it.commentShowInfo.commentInfo.commentId
                )
            } else {
                commentErrorLiveData.value = CodeMessage(it.resCode, it.message)
                DynamicStatistics.Reporter.reportCommentFailure(1, 0)
            }
        }
    }

    /**
     * Flattens top-level comments into leaf, child and group items. For each comment it emits the
     * leaf, then the first min(childType, n) children inline. A GroupItem then takes the following
     * children up to index min(pageSize, n) - 1. Example: childType 2, pageSize 10, n = 5 gives
     * inline children 0 and 1 and group children 2 to 4.
     */
    private fun buildCommentItems(comments: List<SpfAsyncdynamic.CommentShowInfo>): List<ItemTypes.BaseItem> {
        val list = mutableListOf<ItemTypes.BaseItem>()
        comments.forEach { item ->
            val leaf = CivilizationHolder.toLeafItem(item)
            list.add(leaf)

            var childrenSize = 0
            if (!item.childComment.isNullOrEmpty()) {
                val size = ItemTypes.matcher.childType.coerceAtMost(item.childComment.size)
                for (i in 0 until size) {
                    list.add(
                        CivilizationHolder.toChildItem(
                            item.childComment[i],
                            item.commentInfo.commentId
                        )
                    )
                }
                // Records the index of the last inline child, so the group loop starts right after
                // it and no child is listed twice.
                childrenSize = size - 1
            }
            // group not empty
            if (CivilizationHolder.countChildren(item) > 0) {
                val group = ItemTypes.GroupItem()
                group.leader = leaf
                val size = ItemTypes.matcher.pageSize.coerceAtMost(item.childComment.size)
                for (i in childrenSize + 1 until size) {
                    group.children.add(
                        CivilizationHolder.toChildItem(
                            item.childComment[i],
                            item.commentInfo.commentId
                        )
                    )
                }
                list.add(group)
            }
        }
        return list
    }

    /**
     * Call this after dynamicId is set. Cached info is shown at once and sets authorUid and
     * isOwner. The network reply then overwrites them.
     */
    fun fetchDynamicDetail2() {
        // show the cache first
        DynamicRepository.getCachedDynamicInfo(dynamicId)?.let {
            authorUid = it.userInfo.uid
            isOwner = it.userInfo.uid == IdGenerator.currentUid()

            dynamicShowLiveData.value = it
        }

        DynamicRepository.requestDynamicDetail(dynamicId) {
            if (it != null && it.resCode == 0) {
                // A successful reply replaces the comments with its first page and moves
                // commentPage forward. It also stores the fresh show info in the cache for the
                // next open.
                commentsLiveData.value =
                    buildCommentItems(it.comment.toList())
                isOwner = it.dynamicShowInfo.userInfo.uid == IdGenerator.currentUid()
                authorUid = it.dynamicShowInfo.userInfo.uid
                commentPage += 1L
                dynamicShowLiveData.value = it.dynamicShowInfo
                DynamicRepository.cacheDynamicInfo(dynamicId, it.dynamicShowInfo)
            } else {
                LogUtil.info(TAG, "fetchDynamicDetail() failed")
                // resCode 9 marks the post as missing. Setting show info to null on any failure
                // also clears cached info that was already shown.
                if (it?.resCode == 9) {
                    dynamicNotFound = true
                }
                dynamicShowLiveData.value = null
            }
        }
    }

    /**
     * Edits the shared object in place and sets it again so observers fire. It does nothing if
     * nothing has loaded, and it does not stop the count going below zero.
     */
    fun decreaseCommentCount(count: Int) {
        val dynamicShowInfo = dynamicShowLiveData.value ?: return
        dynamicShowInfo.statisticsInfo.commentNum -= count
        dynamicShowLiveData.value = dynamicShowInfo
    }

    private fun increaseCommentCount() {
        val dynamicShowInfo = dynamicShowLiveData.value ?: return
        dynamicShowInfo.statisticsInfo.commentNum += 1
        dynamicShowLiveData.value = dynamicShowInfo
    }

    /**
     * Both branches run off the main thread, so they read the current value there and publish with
     * postValue. A success sets recommendPoolTopIndex to 100 when pinning or to 0 when unpinning.
     * The result code is posted whether or not the request succeeded.
     */
    fun topDynamic(top: Boolean, topDuration: Int = 0) {
        if (top) {
            // This runs on DispatcherUtil.getDispatcher(), so results are delivered with postValue
            // rather than by setting value.
            viewModelScope.launch(DispatcherUtil.getDispatcher()) {
                val res = DynamicAdminRepository.topDynamic(dynamicId, topDuration = topDuration)
                if (res.isSuccess()) {
                    val dynamicShowInfo = dynamicShowLiveData.value
                    dynamicShowInfo?.dynamicInfo?.recommendPoolTopIndex = 100
                    dynamicShowLiveData.postValue(dynamicShowInfo)
                }
                topResultLiveData.postValue(res.data()?.resCode)
            }
        } else {
            viewModelScope.launch(DispatcherUtil.getDispatcher()) {
                val res = DynamicAdminRepository.cancelTopDynamic(dynamicId)
                if (res.isSuccess()) {
                    val dynamicShowInfo = dynamicShowLiveData.value
                    dynamicShowInfo?.dynamicInfo?.recommendPoolTopIndex = 0
                    dynamicShowLiveData.postValue(dynamicShowInfo)
                }
                cancelTopResultLiveData.postValue(res.data()?.resCode)
            }
        }

    }

    /**
     * likeFlag 1 means already liked, so opeType becomes 2 (unlike); any other flag gives 1
     * (like). The analytics event is sent before the request, only if the IHiido service is found,
     * and whatever the outcome.
     */
    fun toggleDynamicLike() {
        val dynamicShowInfo = dynamicShowLiveData.value ?: return

        val opeType = if (dynamicShowInfo.likeFlag == 1) 2 else 1
        val hiido = ServiceHub.AxisServices.getService(IHiido::class.java)

        hiido?.sendEvent("40001", "0003", opeType.toString(), dynamicId.toString())
        DynamicRepository.likeDynamic(
            dynamicId,
            opeType
        ) { success ->
            if (success) {
                if (opeType == 2) {
                    dynamicShowInfo.statisticsInfo.likeNum -= 1
                    dynamicShowInfo.likeFlag = 0
                } else {
                    dynamicShowInfo.statisticsInfo.likeNum += 1
                    dynamicShowInfo.likeFlag = 1
                }

                dynamicShowLiveData.value = dynamicShowInfo
            }
        }
    }

    /**
     * Requests page commentPage and only moves it forward on success, so a failed page is asked
     * for again on the next call.
     */
    fun loadMoreComments() {
        DynamicRepository.requestTopCommentList(
            commentPage,
            dynamicId
        ) {
            if (it != null && it.resCode == 0) {
                commentPage += 1L
                commentsLiveData.value =
                    buildCommentItems(it.comment.toList())
            } else {
                LogUtil.info(TAG, "fetchDynamicDetail() failed")
                commentsLiveData.value = null
            }
        }
    }

    fun observeDynamicShow(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<SpfAsyncdynamic.DynamicShowInfo>,
    ) {
        dynamicShowLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * Runs the admin delete on the background dispatcher and then calls the callback on
     * Dispatchers.Main, so the caller can touch views there.
     */
    fun deleteCommentByAdmin(commentId: Long, callback: (success: Boolean) -> Unit) {
        viewModelScope.launch(DispatcherUtil.getDispatcher()) {
            val res = DynamicAdminRepository.deleteComment(dynamicId, commentId)
            viewModelScope.launch(Dispatchers.Main) {
                callback(res.isSuccess())
            }
        }
    }

    fun observeDeleteResult(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>,
    ) {
        deleteResultLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * Sets show info directly. Unlike a fetch, it leaves authorUid and isOwner unchanged.
     */
    fun setDynamicShow(data: SpfAsyncdynamic.DynamicShowInfo) {
        dynamicShowLiveData.value = data
    }

    fun voteComment(id: Long, otherId: Long, callback: (success: Boolean) -> Unit) {
        DynamicRepository.deleteComment(dynamicId, id, callback)
    }

    fun observeCancelTopResult(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>,
    ) {
        cancelTopResultLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * The network call runs on the background dispatcher. isAdmin is then assigned on Main, so it
     * stays false if the reply had no data.
     */
    fun queryDynamicAdmin() {
        viewModelScope.launch(DispatcherUtil.getDispatcher()) {
            val res = DynamicAdminRepository.queryIsAdmin()
            viewModelScope.launch(Dispatchers.Main) {
                isAdmin = res.data()?.isAdmin ?: false
            }
        }
    }

    /**
     * Posts to the same deleteResultLiveData as deleteDynamic, so observers get a result code from
     * either path and cannot tell them apart.
     */
    fun deleteDynamicByAdmin() {
        viewModelScope.launch(DispatcherUtil.getDispatcher()) {
            val res = DynamicAdminRepository.deleteDynamic(dynamicId)
            deleteResultLiveData.postValue(res?.data()?.resCode)
        }

    }

    /**
     * Hands the post id to the repository, which shows the report dialog.
     */
    fun reportDynamic() {
        DynamicRepository.showDynamicReportDialog(dynamicId)
    }

    /**
     * Uses postValue, so the repository callback may run on any thread.
     */
    fun deleteDynamic() {
        DynamicRepository.deleteDynamic(dynamicId) {
            deleteResultLiveData.postValue(it)
        }
    }

    fun observeTopResult(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>,
    ) {
        topResultLiveData.observe(lifecycleOwner, observer)
    }

    fun observeComments(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<List<ItemTypes.BaseItem>>,
    ) {
        commentsLiveData.observe(lifecycleOwner, observer)
    }
}
