/*
 * Shows one post with its comment thread, lets the viewer like, report, delete or comment on it,
 * and returns a result code to the screen that opened it. onCreate wires the views and listeners,
 * then asks DynamicDetailViewModel to load the post; all data arrives back through the view
 * model's LiveData observers, which update DynamicItemView, DynamicCommentsAdapter and the
 * SmartRefreshLayout footer. CommentInputView and CommentOprPopupWindow call back into this
 * activity, and it forwards the resulting posts and deletes to the view model. Every exit goes
 * through one of two finish helpers, which set different result codes and extras.
 */
package com.dorvarex.girgir.home.dynamic.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.platform.BaseWithResultActivity
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.home.api.IDynamicService
import com.dorvarex.girgir.home.bean.DynamicDetailSource
import com.dorvarex.girgir.home.bean.DynamicTransInfo
import com.dorvarex.girgir.home.dynamic.bean.PostDynamicFailedData
import com.dorvarex.girgir.home.dynamic.common.DynamicDialogHelper
import com.dorvarex.girgir.home.dynamic.detail.comment.Comment
import com.dorvarex.girgir.home.dynamic.detail.comment.DynamicCommentsAdapter
import com.dorvarex.girgir.home.dynamic.widget.CommentInputView
import com.dorvarex.girgir.home.dynamic.widget.DynamicItemView
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.util.FP
import tv.athena.util.view.singleClick

/**
 * Acts as the callback for both the comment options popup and the comment input box, so comment
 * actions from either one end up in the view model.
 */
class DynamicDetailActivity : BaseWithResultActivity(), CommentOprPopupWindow.Companion.CommentOprListener, CommentInputView.Companion.Callback {

    /**
     * Built on first use, which happens in initCommentList when it becomes the adapter's empty
     * view. It starts in the loading state, so the list shows a spinner until observeComments
     * replaces it with the no-comments message.
     */
    protected val emptyView: EmptyListRetryContent by lazy(LazyThreadSafetyMode.NONE) {
        createEmptyView()
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same view model and its LiveData
     * values are reused across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[DynamicDetailViewModel::class.java]
    }

    /**
     * Created on the first tap of a comment's more button and then reused, so its listener is
     * registered only once.
     */
    private var commentOprPopup: CommentOprPopupWindow? = null
    /**
     * Assigned in initCommentList before any observer can deliver comments; the null-safe calls
     * elsewhere simply skip work while it is unset.
     */
    private var commentsAdapter: DynamicCommentsAdapter? = null

    companion object {
        /**
         * 启动Act，打开动态详情页面
         * @param act Activity
         * @param dynamicId Long
         * @param autoShowSoft Boolean
         */
        fun start(act: Activity?, dynamicId: Long, autoShowSoft: Boolean, source: DynamicDetailSource) {
            // Logs before validation so rejected launches also leave a trace.
            Logger.info("DynamicDetailActivity", "startAct() dynamic id: $dynamicId")
            // An id of 0 is rejected here because readIntentArgs treats 0 as the value for a
            // missing extra.
            if (dynamicId == 0L) {
                Logger.error("DynamicDetailActivity", "startAct() dynamic must not be zero")
                return
            }

            val intent = Intent(act, DynamicDetailActivity::class.java)
            intent.putExtra("dynamicId", dynamicId)
            intent.putExtra("autoShowSoft", autoShowSoft)
            intent.putExtra("dynamicSource", source.source)
            // Request code 10; the caller receives result code 12 or 11 from the finish helpers
            // below. With a null act nothing is started.
            act?.startActivityForResult(intent, 10)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view has to be set before the init steps below, because each of them looks
        // up views by id.
        setContentView(R.layout.activity_dynamic_detail)

        // initViews runs before readIntentArgs because readIntentArgs posts showSoftInput to the
        // comment input view. readIntentArgs gives the view model its dynamic id and source before
        // loadDynamic starts the fetch. The observers are attached before the fetch so no result
        // is missed.
        initViews()
        readIntentArgs()
        observeLiveData()
        initListeners()
        loadDynamic()
    }

    private fun initListeners() {
        // Routes sendComment from the input box to this activity; onDestroy clears it again.
        findViewById<CommentInputView>(R.id.comment_input_view)?.apply {
            mCallback = this@DynamicDetailActivity
        }

        // These lookups go through DynamicItemView, so they reach the like and comment controls
        // inside the post card.
        findViewById<DynamicItemView>(R.id.dynamic_detail_content)
            .findViewById<TextView>(R.id.dynamic_preview_like)
            .singleClick {
                // singleClick is used instead of onClick so that a fast double tap sends only one
                // like toggle to the view model.
                viewModel.toggleDynamicLike()
            }

        findViewById<DynamicItemView>(R.id.dynamic_detail_content)
            .findViewById<ImageView>(R.id.dynamic_preview_strike_up)
            .onClick {
            }

        findViewById<DynamicItemView>(R.id.dynamic_detail_content)
            .findViewById<TextView>(R.id.dynamic_preview_comment)
            .onClick {
            }

        // This lookup is done on the activity, so it finds the first view with this id in the
        // layout.
        findViewById<ImageView>(R.id.dynamic_preview_strike_up)?.singleClick {
            // When the post has no picture, buildTransInfo returns null and the tap has no effect.
            val transInfo = buildTransInfo() ?: return@singleClick

            // The post summary is cached in the service before the chat opens, so the chat can
            // read it.
            Axis.getService(IDynamicService::class.java)?.setCachedDynamicInfo(transInfo)
            Axis.getService(IIMChatService::class.java)?.toChat(this@DynamicDetailActivity, viewModel.getOwnerUid(), ChatFrom.DYNAMIC)
            DynamicDialogHelper.showAuthorProfile(viewModel.getOwnerUid())
        }

        findViewById<ImageView>(R.id.dynamic_user_avatar)?.singleClick {
            Axis.getService(IUserService::class.java)?.let {
                // Opens the author's profile, using the uid the view model holds for the post
                // owner.
                it.toUserInfo(viewModel.getOwnerUid(), from = "13", activity = this)
            }
        }

        findViewById<TextView>(R.id.dynamic_preview_comment)?.singleClick {
            findViewById<CommentInputView>(R.id.comment_input_view)?.showSoftInput()
        }

        findViewById<ImageView>(R.id.iv_options)?.singleClick {
            // The author gets only the delete flow; everyone else gets only the report option.
            if (viewModel.isOwnDynamic()) {
                showDeleteDialog()
            } else {
                showOptionsDialog()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_empty)?.singleClick {
        }
    }

    private fun buildTransInfo(): DynamicTransInfo? {
        // Needs the loaded detail and its first picture. If either is missing the result is null.
        // Content falls back to "" and ctime falls back to 0.
        val dynamicImage = viewModel.getDynamicDetailLiveData().value?.dynamicInfo?.pic?.firstOrNull() ?: return null
        return DynamicTransInfo(viewModel.getDynamicId(),
                viewModel.getDynamicDetailLiveData().value?.dynamicInfo?.content ?: "",
                viewModel.getDynamicDetailLiveData().value?.dynamicInfo?.ctime ?: 0,
                dynamicImage)
    }

    private fun showOptionsDialog() {
        CommonBottomDialog.Builder(this)
                .addButton(ButtonItem(ResourceUtil.getString(R.string.dynamic_report), ButtonItem.OnClickListener {
                    viewModel.reportDynamic()
                }))
                .build()
                .show()
    }

    private fun showDeleteDialog() {
        CommonBottomDialog.Builder(this)
                .addButton(ButtonItem(ResourceUtil.getString(2131689703), ButtonItem.OnClickListener {
                    showDeleteConfirmDialog()
                }))
                .build().show()
    }

    private fun showDeleteConfirmDialog() {
        CommonDialog.Builder()
                .setTitle(ResourceUtil.getString(2131689704))
                .setContent(ResourceUtil.getString(2131690808))
                .setCancelText(ResourceUtil.getString(R.string.cancel))
                .setGravity(Gravity.CENTER)
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener{
                    override fun onConfirm() {
                        // The loading indicator shown here is hidden by the observeDeleteResult
                        // callback, whether the delete succeeds or fails.
                        showLoading()
                        viewModel.deleteDynamic()
                    }
                })
                .build()
                .show(this)
    }

    private fun loadDynamic() {
        // Results come back through the observers registered in observeLiveData, not through a
        // return value.
        viewModel.fetchDynamicDetail2()
    }

    private fun observeLiveData() {
        // Every non-empty batch is appended to the adapter, so both the first page and later
        // load-more pages arrive through this observer.
        viewModel.observeComments(this) {
            // An empty or null batch turns off load-more and stops the footer animation, so auto
            // load-more does not keep asking for pages. With no adapter rows, the empty view shows
            // the no-comments message.
            if (it.isNullOrEmpty()) {
                emptyView.showEmptyWithoutBtn(getString(R.string.dynamic_no_comments), "", 2131165833)
                findViewById<SmartRefreshLayout>(R.id.dynamic_detail_refresh_layout).apply {
                    setEnableLoadMore(false)
                    finishLoadMore()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.dynamic_detail_refresh_layout).apply {
                    // Load-more is turned back on here because an earlier empty batch may have
                    // disabled it.
                    setEnableLoadMore(true)
                }

                commentsAdapter?.addData(it)
                findViewById<SmartRefreshLayout>(R.id.dynamic_detail_refresh_layout)?.finishLoadMore()
            }

        }

        viewModel.observeDynamicDetail(this) {

            if (it != null) {
                // After the card is drawn, the view model is asked to refresh the post info as
                // well.
                updateDynamicView(it)
                viewModel.refreshDynamicInfo()
            } else {
                // When there is no detail, the empty overlay is shown and the options button is
                // hidden, so delete and report cannot run on a missing post.
                BooleanUtil.show(findViewById<RelativeLayout>(R.id.rl_empty))
                BooleanUtil.hide(findViewById<ImageView>(R.id.iv_options))
                if (viewModel.isDeleted()) {
                    // The tip text is changed only when the view model reports the post as
                    // deleted; otherwise the layout's default tip stays.
                    findViewById<TextView>(R.id.tv_error_tips)?.text = "\u52a8\u6001\u5df2\u5220\u9664"
                }
            }
        }

        viewModel.observeDeleteResult(this) {
            hideLoading()

            // A null result counts as a failed delete. Any non-null value finishes with result
            // code 11 and the post id.
            if (it == null) {
                Logger.error("DynamicDetailActivity", "deleteDynamic() failed")
                ToastUtil2.show(R.string.dynamic_detail_delete_failed)
            } else {
                ToastUtil2.show(R.string.dynamic_detail_delete_suc)
                finishWithDynamicResult()
            }

        }

        viewModel.getNewCommentLiveData().observe(this) {
            Logger.info("DynamicDetailActivity", "initObserver() postCommentLiveData: $it")
            // The new comment is inserted locally instead of reloading the list, and the input is
            // cleared only after the post succeeds.
            addCommentToList(it)
            findViewById<CommentInputView>(R.id.comment_input_view)?.clearData()
        }
        viewModel.getErrorLiveData().observe(this) { failedResult ->
            Logger.info("DynamicDetailActivity", "initObserver() postCommentFailedLiveData: $failedResult")
            // Each code from the view model is handled in its own way. 4 and 11 show a toast. 7
            // shows a toast and closes with result 11. 14 clears the input and opens the
            // post-limit dialog. 17 shows the server message in a tip, or a generic one when that
            // message is empty. 1001 parses the message as JSON for its tip. Any other code parses
            // it and shows a toast.
            when (failedResult.code) {
                4 -> {
                    ToastUtil2.show(R.string.dynamic_post_contains_sensitive_words)
                }
                7 -> {
                    ToastUtil2.show(R.string.dynamic_already_delete)
                    finishWithDynamicResult()
                }
                11 -> {
                    ToastUtil2.show(R.string.dynamic_blacklist_toast)
                }
                14 -> {
                    findViewById<CommentInputView>(R.id.comment_input_view)?.clearData()
                    DynamicDialogHelper.showPostLimit(this)
                }
                17 -> {
                    val msg = if (TextUtils.isEmpty(failedResult.message)) {
                        ResourceUtil.getString(R.string.dynamic_comment_failed)
                    } else {
                        failedResult.message
                    }
                    DynamicDialogHelper.showTip(this, msg, 8)
                }
                1001 -> {
                    val failedContent = parseFailedMessage(failedResult.message)
                    DynamicDialogHelper.showTip(this, failedContent, 8)
                }
                else -> {
                    ToastUtil2.showText(parseFailedMessage(failedResult.message))
                }
            }
        }
    }

    private fun parseFailedMessage(message: String): String {
        // A message that fails to parse is replaced with the generic comment-failed text instead
        // of passing the exception on.
        val failedData: PostDynamicFailedData? = try {
            GsonUtils.fromJson(message, PostDynamicFailedData::class.java)
        } catch (e: Exception) {
            PostDynamicFailedData(ResourceUtil.getString(R.string.dynamic_comment_failed), "")
        }

        // A null parse result is handled the same way as a parse exception.
        val nonNullData = failedData ?: PostDynamicFailedData(ResourceUtil.getString(R.string.dynamic_comment_failed), "")

        // An empty content field also falls back to the generic text, so the caller always gets a
        // non-empty string to show.
        return if (FP.empty(nonNullData.content)) {
            ResourceUtil.getString(R.string.dynamic_comment_failed)
        } else {
            nonNullData.content
        }
    }

    private fun updateDynamicView(info: SpfAsyncdynamic.DynamicShowInfo) {
        findViewById<DynamicItemView>(R.id.dynamic_detail_content)?.updateDynamicData(info)
    }

    private fun readIntentArgs() {
        // A missing extra reads as 0, which start() never sends.
        viewModel.setDynamicId(intent.getLongExtra("dynamicId", 0))
        val autoShowSoft = intent.getBooleanExtra("autoShowSoft", false)
        if (autoShowSoft) {
            // Posting waits until the input view has been laid out before it asks for the
            // keyboard, because showing it during onCreate may have no effect.
            findViewById<CommentInputView>(R.id.comment_input_view)?.post {
                findViewById<CommentInputView>(R.id.comment_input_view)?.showSoftInput()
            }
        }

        // When the extra is missing, the source defaults to DYNAMIC_LIST.
        viewModel.setSourceType(intent.getIntExtra("dynamicSource", DynamicDetailSource.DYNAMIC_LIST.source))
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.dynamic_notify_top_back)?.singleClick {
            findViewById<CommentInputView>(R.id.comment_input_view)?.hideSoftInput()
            // The in-page back button takes the same exit path as the system back key.
            finishWithDeleteResult()
        }

        initCommentList()

        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.dynamic_detail_refresh_layout)?.apply {
            setRefreshFooter(LoadMoreFooter(this@DynamicDetailActivity))
            // Pull-to-refresh is turned off, so the empty onRefresh below is never used. Only the
            // footer's auto load-more requests more comments.
            setEnableRefresh(false)
            setEnableAutoLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {

                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    viewModel.loadMoreComments()
                }

            })
        }
    }

    private fun initCommentList() {
        findViewById<RecyclerView>(R.id.dynamic_detail_comment_list).apply {
            layoutManager = LinearLayoutManager(this@DynamicDetailActivity, LinearLayoutManager.VERTICAL, false)
            // The adapter starts with an empty list and is filled by observeComments. The !! uses
            // below are safe because the value was assigned on the line just above.
            commentsAdapter = DynamicCommentsAdapter(arrayListOf())
            commentsAdapter!!.setOnItemClickListener { _, _, position ->
                if (commentsAdapter!!.getItem(position)?.itemType == Comment.expandableType()) {
                    toggleCommentExpand(position)
                }
            }
            commentsAdapter!!.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.comment_root -> {
                        replyToCommentAt(view, position)
                    }
                    R.id.comment_more -> {
                        showCommentOprPopup(view, position)
                    }
                    R.id.comment_avatar -> {
                        onCommentAvatarClick(view, position)
                    }
                }
            }
            commentsAdapter!!.setEmptyView(emptyView)

            findViewById<RecyclerView>(R.id.dynamic_detail_comment_list).adapter = commentsAdapter
        }
    }

    private fun toggleCommentExpand(position: Int) {
        // Rows that are not an ExpandableComment are ignored. The current state decides whether
        // the next tap collapses or expands the row.
        val expandableComment = commentsAdapter?.getItem(position) as? Comment.ExpandableComment ?: return

        if (expandableComment.isExpanded()) {
            commentsAdapter?.collapseComment(position)
        } else {
            commentsAdapter?.expandComment(position)
        }
    }

    private fun createEmptyView(): EmptyListRetryContent {
        val result = EmptyListRetryContent(this, null, 0)
        result.showLoading()
        return result
    }

    private fun showCommentOprPopup(view: View, position: Int) {
        if (commentOprPopup == null) {
            commentOprPopup = CommentOprPopupWindow(this)
            commentOprPopup!!.setCommentOprListener(this)
        }

        val comment = commentsAdapter?.getCommentAt(position)
        if (comment != null) {
            commentOprPopup!!.setData(comment)
            commentOprPopup!!.setDynamicOwnerUid(viewModel.getOwnerUid())
            // Uses the adapter's comment at this position. The popup is shifted 74dp to the left
            // of the more button and aligned to its start edge. The owner uid is passed each time
            // because it is known only after the detail loads.
            commentOprPopup!!.showAsDropDown(view, -DensityUtil.dp2px(74), 0, Gravity.START)
        }
    }

    private fun replyToCommentAt(view: View, position: Int) {

        val comment = commentsAdapter?.getItem(position)

        // Only parent and sub-comment rows can start a reply; expandable rows are ignored here.
        if (comment?.itemType == Comment.parentType()) {
            replyToParentComment(comment as Comment.ParentComment)
        } else if (comment?.itemType == Comment.subType()) {
            replyToSubComment(comment as Comment.SubComment)
        }
    }

    private fun onCommentAvatarClick(view: View, position: Int) {

        val comment = commentsAdapter?.getItem(position) ?: return
        // Any other row type gives uid 0.
        val userId = if (comment.itemType == Comment.parentType()) {
            val parentComment = comment as? Comment.ParentComment
            parentComment?.uid() ?: 0L
        } else if (comment.itemType == Comment.subType()) {
            val subComment = comment as? Comment.SubComment
            subComment?.uid() ?: 0L
        } else {
            0L
        }
        // For the post's author, an avatar tap opens the commenter's profile. For any other
        // viewer, it starts a reply to that comment instead.
        if (viewModel.isOwnDynamic()) {

            Axis.getService(IUserService::class.java)?.let {
                it.toUserInfo(userId, from = "13", activity = this)
            }
        } else {
            replyToCommentAt(view, position)
        }
    }

    private fun replyToSubComment(comment: Comment.SubComment) {
        val commentInputView = findViewById<CommentInputView>(R.id.comment_input_view)
        commentInputView?.replyComment(comment)
    }

    private fun replyToParentComment(comment: Comment.ParentComment) {
        val commentInputView = findViewById<CommentInputView>(R.id.comment_input_view)
        commentInputView?.replyComment(comment)
    }

    override fun onReportComment(isSuc: Boolean, commentId: Long, dynamicId: Long) {
    }

    override fun onDeleteComment(commentId: Long, dynamicId: Long) {
        // The row count is taken before removal, because a removed comment can take more than one
        // row with it. For example, 10 rows before and 7 after means the count is reduced by 3.
        val oldCommentCount = commentsAdapter?.itemCount ?: 0
        viewModel.toggleCommentLike(commentId, dynamicId) {
            if (it) {
                commentsAdapter?.removeComment(commentId)

                val deletedCommentCount = oldCommentCount - (commentsAdapter?.itemCount ?: 0)
                // The count is reduced only when rows actually went away, so it never grows on a
                // no-op removal.
                if (deletedCommentCount > 0 ) {
                    viewModel.decrementCommentCount(deletedCommentCount)
                }
            } else {
                ToastUtil2.show(R.string.delete_comment_failed)
            }
        }
    }

    override fun sendComment(content: String, replyTarget: Comment.CommentBase?) {
        // Both ids stay 0 when there is no reply target, and the last argument then marks the
        // comment as top-level.
        var replyTopParentId = 0L
        var replyTarget2 = 0L

        if (replyTarget is Comment.ParentComment) {
            replyTopParentId = replyTarget.id()
            replyTarget2 = replyTarget.id()
        } else if (replyTarget is Comment.SubComment) {
            replyTopParentId = replyTarget.replyToUid() ?: 0
            replyTarget2 = replyTarget.id()
        }

        viewModel.postComment2(content, replyTarget2, replyTopParentId, replyTarget == null)
    }

    private fun addCommentToList(comment: Comment.CommentBase) {
        // New parent comments and replies go through different adapter inserts, so each is placed
        // in its correct spot in the thread.
        if (comment is Comment.ParentComment) {
            commentsAdapter?.addParentComment(comment)
        } else if (comment is Comment.SubComment) {
            commentsAdapter?.addSubComment(comment)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        val isKeyboardShowing = findViewById<CommentInputView>(R.id.comment_input_view).softInputShowing
        val isEmotionPanelShowing = BooleanUtil.isTrue(findViewById<CommentInputView>(R.id.comment_input_view)?.isEmotionShowing)
        Log.i("DynamicDetailActivity",
            "dispatchTouchEvent() isKeyboardShowing: $isKeyboardShowing, isEmotionPanelShowing:$isEmotionPanelShowing")

        // This applies only to ACTION_DOWN while the keyboard or emoji panel is open and the touch
        // lands at or above the focused view. In that case the panels are closed, the input is
        // cleared, and returning true consumes the event, so the tap does not reach the views
        // underneath.
        if ((isKeyboardShowing || isEmotionPanelShowing) && ev.action == MotionEvent.ACTION_DOWN && isTouchOutsideKeyboard(ev.y.toInt())) {
            if (isKeyboardShowing) {
                findViewById<CommentInputView>(R.id.comment_input_view)?.hideSoftInput()
                findViewById<CommentInputView>(R.id.comment_input_view)?.cancelInputView()
            }

            if (isEmotionPanelShowing) {
                findViewById<CommentInputView>(R.id.comment_input_view)?.hideEmotionPanel()
                findViewById<CommentInputView>(R.id.comment_input_view)?.cancelInputView()
            }

            // The draft is cleared after either panel closes, so a cancelled reply does not keep
            // its target or text.
            findViewById<CommentInputView>(R.id.comment_input_view)?.clearData()

            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    @DebugLog
    private fun isTouchOutsideKeyboard(actionY: Int): Boolean {
        // With no focused view, nothing counts as an outside touch, so the event is dispatched
        // normally.
        val focus = currentFocus

        val res = if (focus != null) {
            val location = IntArray(2)
            focus.getLocationOnScreen(location)

            val editY = location[1]
            val offset = actionY - editY
            // A touch counts as outside when its y is at or above the top of the focused view. For
            // example, a focused view at y 1500 and a touch at 1200 gives an offset of -300, which
            // is true. A touch at 1600 gives 100, which is false.
            val res = offset <= 0

            Log.i("DynamicDetailActivity", "isTouchKeyboardOutside res: $res, location: ${location[1]}, offset:$offset, editY: $editY")

            res
        } else {
            false
        }

        return res
    }

    override fun onBackPressed() {
        // The system back key does not call super. It finishes through finishWithDeleteResult,
        // which also sets the result.
        finishWithDeleteResult()
    }

    @DebugLog
    private fun finishWithDeleteResult() {
        val dynamicInfo = viewModel.getDynamicDetailLiveData().value
        // Result 12, carrying the detail serialized with MessageNano, is set only when a detail
        // has loaded. Otherwise the activity finishes without setting a result.
        if (dynamicInfo != null) {

            val intent = Intent()
            intent.putExtra("delete_dynamic_tag", MessageNano.toByteArray(dynamicInfo))
            setResult(12, intent)
        }

        finish()
    }

    private fun finishWithDynamicResult() {
        val intent = Intent()
        intent.putExtra("resultDynamicId", viewModel.getDynamicId())
        // Result code 11 carries only the post id. The delete success path and error code 7 both
        // use it.
        setResult(11, intent)
        finish()
    }

    override fun onDestroy() {
        // The callback reference is cleared before the activity goes away, so the input view no
        // longer holds this activity.
        findViewById<CommentInputView>(R.id.comment_input_view)?.mCallback = null

        super.onDestroy()
    }
}
