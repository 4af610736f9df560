/*
 * Drives a post detail screen: it shows a cached post at once and then replaces it with the result
 * of a DynamicRepository request. It also turns the comment tree into a flat list of parent items,
 * inline replies and reply groups, and handles likes, new comments, deletion and paging. Screens
 * listen through the observe methods or the public LiveData fields. dynamicId, and sourceType for
 * reporting, must be set before fetchDynamicDetail runs, since every request reads them. ownerUid
 * and isOwnDynamic are filled in from whichever post data arrives first.
 */
package com.dorvarex.girgir.home.dynamic.detail

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.framework.data.CodeMessage
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.paging.tools.LockedLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.bean.DynamicDetailSource
import com.dorvarex.girgir.home.dynamic.DynamicRepository
import com.dorvarex.girgir.home.dynamic.detail.comment.CommentLimits
import com.dorvarex.girgir.home.dynamic.report.DynamicReporter
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.CommentShowInfo
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class DynamicDetailViewModel : ViewModel() {

    companion object {
        private const val TAG = "DynamicDetailViewModel"
    }

    /** 是否已上报过浏览事件 */
    private var hasRequested = false

    var isOwnDynamic = false
    /**
     * Rises by one after each successful detail fetch or loadMoreComments. The detail fetch does
     * not send it, so after that first load loadMoreComments asks for page 1.
     */
    var commentPage = 0L
    /**
     * Set only when the detail request answers with the code the code treats as deleted, and never
     * cleared here.
     */
    var isDeleted = false
    var ownerUid = 0L
    var dynamicId = 0L
    var sourceType = DynamicDetailSource.DYNAMIC_LIST.source

    private val commentsLiveData = MutableLiveData<List<CommentLimits.CommentItem>>()
    fun observeComments(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<List<CommentLimits.CommentItem>>
    ) {
        commentsLiveData.observe(lifecycleOwner, observer)
    }

    val dynamicDetailLiveData = MutableLiveData<DynamicShowInfo>()

    fun observeDynamicDetail(lifecycleOwner: LifecycleOwner, observer: Observer<DynamicShowInfo>) {
        dynamicDetailLiveData.observe(lifecycleOwner, observer)
    }

    private val deleteResultLiveData = LockedLiveData<Int>()
    fun observeDeleteResult(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
        deleteResultLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * 发布成功的新评论
     */
    val newCommentLiveData = LockedLiveData<CommentLimits.CommentItem>()
    /**
     * Carries the server's code and message when a new comment is rejected.
     */
    val errorLiveData = LockedLiveData<CodeMessage<Int, String>>()

    /**
     * 先展示缓存中的动态，再请求最新详情刷新。
     */
    fun fetchDynamicDetail() {
        // 先从 Repository 缓存读取，立即显示（cache-first）
        val cached = DynamicRepository.getCachedDynamic(dynamicId)
        if (cached != null) {
            ownerUid = cached.userInfo.uid
            // Fills owner fields from the cache so they are usable before the network answers.
            isOwnDynamic = cached.userInfo.uid == AuthManager.getUid()
            dynamicDetailLiveData.value = cached
        }

        // 再请求最新详情刷新
        DynamicRepository.fetchDynamicDetail(dynamicId) { dynamicDetailResp ->
            if (dynamicDetailResp == null || dynamicDetailResp.resCode != 0) {
                Logger.e(TAG, "fetchDynamicDetail() failed")
                if (dynamicDetailResp?.resCode == 9) {  // 动态已删除
                    isDeleted = true
                }
                // Posting null replaces any cached post already shown, so observers must handle a
                // null value.
                dynamicDetailLiveData.value = null
                return@fetchDynamicDetail
            }

            // Comments from the detail response replace the whole list instead of being appended.
            commentsLiveData.value = buildCommentList(dynamicDetailResp.comment.toList())
            isOwnDynamic = dynamicDetailResp.dynamicShowInfo.userInfo.uid == AuthManager.getUid()
            ownerUid = dynamicDetailResp.dynamicShowInfo.userInfo.uid
            commentPage++
            dynamicDetailLiveData.value = dynamicDetailResp.dynamicShowInfo
            // 缓存最新详情
            DynamicRepository.cacheDynamic(dynamicId, dynamicDetailResp.dynamicShowInfo)
        }
    }

    fun toggleDynamicLike() {
        val dynamicDetail = dynamicDetailLiveData.value
        if (dynamicDetail != null) {
            // Chooses the opposite of the current state: likeFlag 1 gives 2 (unlike), and any
            // other value, such as 0, gives 1 (like).
            val opeType = if (dynamicDetail.likeFlag != 1) 1 else 2
            Axis.getService(IHiido::class.java)?.sendEvent("40001", "0003", "$opeType", "$dynamicId")
            DynamicRepository.toggleDynamicLike(dynamicId, opeType) { isSuccess ->
                if (isSuccess) {
                    // Changes the shown object in place only after the server succeeds, then
                    // assigns it again so observers are told.
                    dynamicDetail.apply {
                        if (opeType == 2) {//取消点赞
                            likeFlag = 0
                            statisticsInfo.likeNum--
                        } else {
                            likeFlag = 1
                            statisticsInfo.likeNum++
                        }
                    }
                    dynamicDetailLiveData.value = dynamicDetail
                }
            }
        }
    }

    fun postComment(
        content: String,
        parentCommentId: Long,
        topCommentId: Long,
        isParentComment: Boolean
    ) {
        Logger.e(
            TAG,
            "postComment() content: $content, parentCommentId: $parentCommentId, topCommentId: $topCommentId, isParentComment: $isParentComment,"
        )
        DynamicRepository.postComment(content, dynamicId, parentCommentId, topCommentId) { resp ->
            if (resp == null) {
                Logger.e(TAG, "postComment() failed")
                ToastUtil2.show(R.string.home_comment_failed)
            } else if (resp.resCode != 0) {
                errorLiveData.value = CodeMessage(resp.resCode, resp.message)
                // The second argument is 0 when the comment is rejected and 1 when it succeeds.
                // The success call also passes the new comment id.
                DynamicReporter.reportEvent(
                    1,
                    0
                )
            } else {
                // Replies are built with topCommentId as their root, so they attach under the
                // right top-level comment.
                newCommentLiveData.value = if (isParentComment) {
                    CommentItemConverter.toParentItem(resp.commentShowInfo)
                } else {
                    CommentItemConverter.toChildItem(resp.commentShowInfo, topCommentId)
                }
                // 评论总数 +1
                incrementCommentCount()
                DynamicReporter.reportEvent(
                    1,
                    1,
                    resp.commentShowInfo.commentInfo.commentId
                )
            }
        }
    }

    /**
     * For each top comment it adds the parent, then up to firstChildLimit replies shown inline,
     * then a group when childCount is above zero. With limits 2 and 5 and 7 replies, replies 0–1
     * are inline and the group holds 2–4.
     */
    private fun buildCommentList(commentShowInfos: List<CommentShowInfo>): List<CommentLimits.CommentItem> {
        val result = mutableListOf<CommentLimits.CommentItem>()
        for (comment in commentShowInfos) {
            //parent comment item
            val parentItem = CommentItemConverter.toParentItem(comment)
            result.add(parentItem)
            //child comments
            //展示的子评论个数 = 限制数（第一条和后面条数不同）&& 实际子评论个数的较小值
            var index = 0
            if (!comment.childComment.isNullOrEmpty()) {
                // index is the last inline position, min(limit, size) − 1. With no replies it
                // stays 0, so the group loop below runs from 1 to −1 and adds nothing.
                index = (CommentLimits.firstChildLimit().coerceAtMost(comment.childComment.size)).minus(1)
                for (i in 0..index) {
                    val childComment = comment.childComment[i]
                    result.add(CommentItemConverter.toChildItem(childComment, comment.commentInfo.commentId))
                }
            }
            //child comment group
            if (CommentItemConverter.childCount(comment) > 0) {
                val commentGroup = CommentLimits.CommentGroup().apply { setParent(parentItem) }
                //已展示的子评论不再重复添加，从后面一条开始继续添加
                for (i in index + 1..(comment.childComment.size.coerceAtMost(CommentLimits.childLimit()))
                    .minus(1)
                ) {
                    commentGroup.childItems.add(
                        CommentItemConverter.toChildItem(comment.childComment[i], comment.commentInfo.commentId)
                    )
                }
                result.add(commentGroup)
            }
        }
        return result
    }

    fun deleteDynamic() {
        DynamicRepository.deleteDynamic(dynamicId) {
            // postValue hands the result to the main thread whatever thread the repository
            // callback uses.
            deleteResultLiveData.postValue(it)
        }
    }

    /**
     * 重新拉取动态信息。
     */
    fun refreshDynamicInfo() {
        // No callback is passed, and nothing in this class reacts to the result.
        DynamicRepository.fetchDynamicInfo(dynamicId)
    }

    /**
     * 切换评论点赞状态，结果通过 callback 返回。
     */
    fun toggleCommentLike(commentId: Long, rootId: Long, callback: (Boolean) -> Unit) {
        // The repository takes the root id first and then the comment id, the reverse of this
        // method's parameters.
        DynamicRepository.toggleCommentLike(rootId, commentId, callback)
    }

    fun loadMoreComments() {
        DynamicRepository.fetchTopComments(commentPage, dynamicId) { dynamicDetailResp ->
            if (dynamicDetailResp == null || dynamicDetailResp.resCode != 0) {
                Logger.e(TAG, "fetchDynamicDetail() failed")
                // On failure the list becomes null and commentPage stays the same, so a retry asks
                // for the same page again.
                commentsLiveData.value = null
                return@fetchTopComments
            }
            // Loaded pages replace the observed list, so observers receive only the newest page.
            commentPage++
            commentsLiveData.value = buildCommentList(dynamicDetailResp.comment.toList())
        }
    }

    /** 评论发布成功后，本地评论总数 +1 */
    private fun incrementCommentCount() {
        // Does nothing until the post detail has loaded.
        val value = dynamicDetailLiveData.value ?: return
        value.statisticsInfo.commentNum++
        dynamicDetailLiveData.value = value
    }

    fun decrementCommentCount(c: Int) {
        dynamicDetailLiveData.value?.let {
            // Subtracts the given count in place, so removing 3 comments turns 10 into 7. It is
            // then assigned again so observers see the change.
            it.statisticsInfo.commentNum -= c
            dynamicDetailLiveData.value = it
        }
    }

    /**
     * 上报动态浏览事件，只上报一次。
     */
    fun reportDynamicView() {
        if (hasRequested) return
        // The flag is set before reporting, so later calls return early even if this one ran
        // before the post loaded.
        hasRequested = true
        // Before the post has loaded, gender falls back to 0 and ownerUid is still its default of
        // 0.
        DynamicReporter.reportDynamicView(
            sourceType,
            dynamicDetailLiveData.value?.userInfo?.gender ?: 0,
            dynamicId,
            ownerUid
        )
    }

}
