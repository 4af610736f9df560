/*
 * Shows one dynamic post with its threaded comments, and lets the viewer like it, comment, reply,
 * open profiles or start a chat. Depending on role, the viewer can also pin, delete or report the
 * post. The activity only connects views to DynamicDetailViewModel: user actions call view-model
 * methods, and results come back through observers registered in initObservers, which update the
 * content view, the comment adapter and the toasts. The post id and options arrive as intent
 * extras written by start, and they must reach the view model before loadData fetches. Leaving
 * posts a DynamicUpdateEvent and deleting posts a DynamicDeleteEvent through Sly, and incoming
 * DynamicUpdateEvent messages reach this activity through DynamicDetailActivity$$SlyBinder.
 */
package com.dorvarex.girgir.dynamic.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import axis.ServiceHub
import log.LogUtil
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.api.IDynamicService
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.dynamic.bean.DynamicTransInfo
import com.dorvarex.girgir.dynamic.bean.PostDynamicFailedData
import adapter.ItemTypes
import com.dorvarex.girgir.dynamic.detail.comment.DynamicCommentsAdapter
import com.dorvarex.girgir.dynamic.widget.CommentInputView
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.framework.widget.onSingleClick
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.norvino.queue.scene.IScene
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import events.DynamicDeleteEvent
import events.DynamicUpdateEvent
import kotlinx.android.synthetic.main.dynamic_dynamic_detail_layout.*
import scenes.DynamicDetailScene
import scenes.DynamicScene
import tips.TipsDialogHelper
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.FP
import tv.athena.util.infix.onClick

/**
 * 动态详情
 */
class DynamicDetailActivity : BaseActivity(), CommentInputView.Companion.Callback, CommentOprPopupWindow.Companion.CommentOprListener {

    /**
     * Intent extra keys shared by start, which writes them, and initIntent, which reads them back.
     */
    companion object {

        private const val TAG = "DynamicDetailActivity"
        private const val KEY_DYNAMIC_ID = "dynamicId"
        private const val KEY_AUTO_SOFT = "autoShowSoft"
        private const val KEY_DYNAMIC_SOURCE = "dynamicSource"//动态源

        /**
         * 跳转动态详情页
         * @param [showSoftInput]自动展示键盘输入.
         */
        fun start(context: Activity?, dynamicId: Long, showSoftInput: Boolean, source: DynamicDetailSource) {
            LogUtil.info(TAG, "startAct() dynamic id: $dynamicId")
            // A zero id is rejected here and nothing is launched. initIntent also falls back to 0
            // when the id extra is missing.
            if (dynamicId == 0L) {
                LogUtil.error(TAG, "startAct() dynamic must not be zero")
                return
            }
            val intent = Intent(context, DynamicDetailActivity::class.java)
            intent.putExtra(KEY_DYNAMIC_ID, dynamicId)
            intent.putExtra(KEY_AUTO_SOFT, showSoftInput)
            intent.putExtra(KEY_DYNAMIC_SOURCE, source.source)
            // With a null context the safe call launches nothing.
            context?.startActivityForResult(intent, 10)
        }
    }

    /**
     * Obtained on first access from ViewModelProvider, so it is scoped to this activity and
     * survives configuration changes.
     */
    private val viewModel: DynamicDetailViewModel by lazy {
        ViewModelProvider(this).get(DynamicDetailViewModel::class.java)
    }
    var commentsAdapter: DynamicCommentsAdapter? = null
    /**
     * Built on first use, from initCommentList on the main thread, so no lazy locking is used. It
     * starts in the loading state until the comments observer switches it to the no-comments
     * message.
     */
    private val emptyView: EmptyListRetryContent by lazy(LazyThreadSafetyMode.NONE) {
        EmptyListRetryContent(this, null, 0).apply {
            showLoading()
        }
    }

    /**
     * Created on the first more-button tap and reused afterwards. showCommentOprPopup refreshes
     * its owner, admin flag and data before each show.
     */
    var commentOprPopupWindow :CommentOprPopupWindow? = null

    /**
     * While neither the soft keyboard nor the emotion panel is open, every touch is passed on
     * unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val isKeyboardShowing = comment_input_view.softInputShowing
        val isEmotionPanelShowing = comment_input_view?.isEmotionShowing.isTrue()
        if (!isKeyboardShowing && !isEmotionPanelShowing) {
            return super.dispatchTouchEvent(ev)
        }
        // A press at or above the focused input (see isTouchOutsideKeyboard) closes whichever
        // panel is open, cancels the input and clears the draft. It then returns true, so the tap
        // is consumed and never reaches the view underneath. Moves, ups and presses below the
        // input are dispatched normally.
        if (ev?.action == MotionEvent.ACTION_DOWN && isTouchOutsideKeyboard(ev.getY().toInt())) {
            if (isKeyboardShowing) {
                comment_input_view?.hideSoftInput()
                comment_input_view?.cancelInputView()
            }
            if (isEmotionPanelShowing) {
                comment_input_view?.hideEmotionPanel()
                comment_input_view?.cancelInputView()
            }
            comment_input_view?.clearData()
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Order matters: initViews builds the list and refresh footer before initIntent stores the id
     * in the view model. Observers and listeners are attached before loadData starts the requests
     * that feed them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dynamic_dynamic_detail_layout)
        initViews()
        initIntent()
        initObservers()
        initListener()
        loadData()
    }

    /**
     * showSoftInput is posted to the input view's queue, so it runs after onCreate has returned
     * rather than during it.
     */
    fun initIntent() {
        viewModel.dynamicId = intent.getLongExtra(KEY_DYNAMIC_ID, 0)
        if (intent.getBooleanExtra(KEY_AUTO_SOFT, false)) {
            comment_input_view?.post {
                comment_input_view?.showSoftInput()
            }
        }
        // A missing source extra defaults to DYNAMIC_LIST.
        viewModel.sourceType = intent.getIntExtra(KEY_DYNAMIC_SOURCE, DynamicDetailSource.DYNAMIC_LIST.source)
    }

    private fun initObservers() {
        // Each non-empty page is appended and keeps load-more enabled. A null or empty page
        // switches the empty view to the no-comments text and disables load-more, so the footer
        // stops requesting. finishLoadMore is called on both paths so the footer always leaves its
        // loading state.
        viewModel.observeComments(this) { comments ->
            if (!comments.isNullOrEmpty()) {
                dynamic_detail_refresh_layout.setEnableLoadMore(true)
                commentsAdapter?.addData(comments)
                dynamic_detail_refresh_layout.finishLoadMore()
            } else {
                emptyView.showEmptyWithoutBtn(getString(R.string.dynamic_no_comments), "", R.drawable.ico_list_empty)
                dynamic_detail_refresh_layout.setEnableLoadMore(false)
                dynamic_detail_refresh_layout.finishLoadMore()
            }
        }
        // Null means the post cannot be shown: the error area appears and the options button is
        // hidden. The deleted text replaces the tip only when the view model has flagged the post
        // as not found. Each non-null value redraws the content and calls reportView.
        viewModel.observeDynamicShow(this) {
            if (null == it) {
                rl_empty.show()
                iv_options.hide()
                if (viewModel.dynamicNotFound) {
                    tv_error_tips?.text = "动态已删除"
                }
            } else {
                updateDynamicView(it)
                viewModel.reportView()
            }
        }
        // A null delete result counts as failure and keeps the screen open. Success shows a toast,
        // broadcasts the deletion and finishes.
        viewModel.observeDeleteResult(this) {
            hideLoading()
            if (null == it) {
                LogUtil.error(TAG, "deleteDynamic() failed")
                ToastUtils.showToastRes(R.string.dynamic_detail_delete_failed)
            } else {
                ToastUtils.showToastRes(R.string.dynamic_detail_delete_suc)
                notifyAndFinish()
            }
        }
        // Any non-null value is success, and the labelled return skips the failure toast below.
        viewModel.observeTopResult(this) {
            hideLoading()
            it?.let {
                ToastUtils.showToastRes(R.string.dynamic_opr_suc)
                return@observeTopResult
            }
            LogUtil.error(TAG, "top dynamic failed")
            ToastUtils.showToastRes(R.string.dynamic_opr_failed)
        }
        viewModel.observeCancelTopResult(this) {
            hideLoading()
            it?.let {
                ToastUtils.showToastRes(R.string.dynamic_opr_suc)
                return@observeCancelTopResult
            }
            LogUtil.error(TAG, "cancel top dynamic failed")
            ToastUtils.showToastRes(R.string.dynamic_opr_failed)
        }
        // A posted comment is inserted into the tree according to its type, then the input is
        // cleared for the next comment.
        viewModel.newCommentLiveData.observe(this, Observer {
            LogUtil.info(TAG, "initObserver() postCommentLiveData: $it")
            updateCommentAdapter(it)
            comment_input_view?.clearData()
        })
        viewModel.commentErrorLiveData.observe(this, Observer {
            LogUtil.info(TAG, "initObserver() postCommentFailedLiveData: $it")
            // The error code picks the feedback. Code 14 clears the draft and shows the banned
            // tip. Codes 11 and 4 only show toasts. Code 7 shows a toast and closes the screen
            // with a delete event. Code 17 shows the server message, or the generic failure text,
            // in a tips dialog. Code 1001 and every unlisted code show the content parsed from the
            // message, in a dialog or a short toast respectively.
            when (it.code.toInt()) {
                14 -> {
                    comment_input_view?.clearData()
                    TipsDialogHelper.showBannedTips(this)
                }
                //拉黑处理
                11 -> ToastUtils.showToastRes(R.string.dynamic_blacklist_toast)
                4 -> ToastUtils.showToastRes(R.string.dynamic_post_contains_sensitive_words)
                7 -> {
                    ToastUtils.showToastRes(R.string.dynamic_already_delete)
                    notifyAndFinish()
                }
                17 -> {
                    val message = if (TextUtils.isEmpty(it.message)) AppContextHolder.getString(R.string.dynamic_comment_failed) else it.message
                    TipsDialogHelper.showTips(this, message, 8)
                }
                1001 -> TipsDialogHelper.showTips(
                    this,
                    parsePostError(it.message),
                    8
                )
                else -> {
                    ToastUtils.showShortToast(parsePostError(it.message))
                }
            }

        })
    }

    /**
     * Removes the input view's reference to this activity, so callbacks arriving after destruction
     * no longer reach it.
     */
    override fun onDestroy() {
        comment_input_view?.mCallback = null
        super.onDestroy()
    }

    /**
     * Replaces the default back handling, so leaving by back also broadcasts the latest post state
     * through closeActivity.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * Fetches the post and, separately, whether the viewer is an admin. isAdmin is read later,
     * when the option menus are built.
     */
    private fun loadData() {
        viewModel.fetchDynamicDetail2()
        viewModel.queryDynamicAdmin()
    }

    private fun initViews() {
        dynamic_notify_top_back?.let {
            it.onClick {
                comment_input_view?.hideSoftInput()
                closeActivity()
            }
        }
        initCommentList()
        initRefreshLayout()
    }

    /**
     * Pull-to-refresh is disabled, so onRefresh stays empty. Only the load-more footer drives
     * requests, each asking the view model for the next page.
     */
    private fun initRefreshLayout() {
        dynamic_detail_refresh_layout?.setRefreshFooter(LoadMoreFooter(this))
        dynamic_detail_refresh_layout?.setEnableRefresh(false)
        dynamic_detail_refresh_layout?.setEnableAutoLoadMore(true)
        dynamic_detail_refresh_layout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.loadMoreComments()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
    }

    /**
     * Must run after setContentView, because it looks up child views inside dynamic_detail_content
     * by id.
     */
    fun initListener() {
        comment_input_view?.mCallback = this
        dynamic_detail_content.findViewById<LinearLayout>(R.id.ll_dynamic_preview_like).onClick {
            viewModel.toggleDynamicLike()
        }
        dynamic_detail_content.findViewById<ImageView>(R.id.dynamic_preview_strike_up).onSingleClick {
            // Before the chat with the author opens, the post summary from buildTransInfo is
            // stored with setCachedDynamicInfo.
            val transInfo = buildTransInfo() ?: return@onSingleClick
            val dynamicService = ServiceHub.get(IDynamicService::class.java)
            dynamicService?.setCachedDynamicInfo(transInfo)

            ServiceHub.get(IIMChatService::class.java)?.toChat(this, viewModel.authorUid, ChatFrom.DYNAMIC)
        }
        dynamic_detail_content.findViewById<LinearLayout>(R.id.ll_dynamic_preview_comment).onSingleClick {
            comment_input_view?.showSoftInput()
        }
        dynamic_detail_content.findViewById<RoundCornerImageView>(R.id.dynamic_user_avatar).also {
            it.onSingleClick {
                val service = ServiceHub.get(IUserService::class.java)
                service?.toProfile(viewModel.authorUid, from = "13", chatFrom = ChatFrom.DYNAMIC.value.toString(), fromCtx = this)
            }
        }
        iv_options?.let {
            it.onSingleClick {
                // The owner gets the menu whose delete is guarded by a confirmation dialog;
                // everyone else gets the menu with report.
                if (viewModel.isOwner) {
                    showCommentMenu()
                } else {
                    showMoreMenu()
                }
            }
        }
    }

    /**
     * Reads the current post from the LiveData. Any missing part falls back to empty text, an
     * empty picture url or time 0, so a DynamicTransInfo is built even before the post has loaded.
     * Only the first picture is used.
     */
    private fun buildTransInfo(): DynamicTransInfo? {
        val url = viewModel.dynamicShowLiveData.value?.dynamicInfo?.pic?.getOrNull(0) ?: ""
        val id = viewModel.dynamicId
        val text = viewModel.dynamicShowLiveData.value?.dynamicInfo?.content ?: ""
        val ts = viewModel.dynamicShowLiveData.value?.dynamicInfo?.ctime ?: 0L
        return DynamicTransInfo(
                id,
                text,
                ts,
                url
        )
    }

    /**
     * Menu for the post's owner. Admins first get pin choices. When recommendPoolTopIndex is 0, or
     * the post is not loaded, two pin options are offered, one of them passing cacheDuration;
     * otherwise a single cancel-pin option appears. Delete always comes last and goes through
     * showDeleteDialog.
     */
    private fun showCommentMenu() {
        val isAdmin = viewModel.isAdmin
        val builder = CommonBottomDialog.Builder(this)
        if (isAdmin) {
            val recommendPoolTopIndex: Int = viewModel.dynamicShowLiveData.value?.dynamicInfo?.recommendPoolTopIndex ?: 0
            if (0 == recommendPoolTopIndex) {
                val topOneDay = AppContextHolder.getString(R.string.dynamic_top_one_day)
                builder.addItem(ButtonItem(topOneDay) {
                    showLoading()
                    viewModel.topDynamic(true, DynamicDetailViewModel.cacheDuration)
                })
                val topFair = AppContextHolder.getString(R.string.dynamic_top)
                builder.addItem(ButtonItem(topFair) {
                    showLoading()
                    viewModel.topDynamic(true)
                })
            } else {
                val cancelTop = AppContextHolder.getString(R.string.dynamic_cancel_top)
                builder.addItem(ButtonItem(cancelTop) {
                    showLoading()
                    viewModel.topDynamic(false)
                })
            }
        }
        val delete = AppContextHolder.getString(R.string.dynamic_delete_item_title)
        builder.addItem(ButtonItem(delete) { showDeleteDialog() }).build().show()
    }

    /**
     * Menu for non-owners. Admins get the same pin choices as in showCommentMenu, plus an admin
     * delete that runs at once without confirmation. Report is added for every viewer.
     */
    private fun showMoreMenu() {
        val isAdmin = viewModel.isAdmin
        val builder = CommonBottomDialog.Builder(this)
        if (isAdmin) {
            val recommendPoolTopIndex: Int = viewModel.dynamicShowLiveData.value?.dynamicInfo?.recommendPoolTopIndex ?: 0
            if (0 == recommendPoolTopIndex) {
                val topOneDay = AppContextHolder.getString(R.string.dynamic_top_one_day)
                builder.addItem(ButtonItem(topOneDay) {
                    showLoading()
                    viewModel.topDynamic(true, DynamicDetailViewModel.cacheDuration)
                })
                val topFair = AppContextHolder.getString(R.string.dynamic_top)
                builder.addItem(ButtonItem(topFair) {
                    showLoading()
                    viewModel.topDynamic(true)
                })
            } else {
                val cancelTop = AppContextHolder.getString(R.string.dynamic_cancel_top)
                builder.addItem(ButtonItem(cancelTop) {
                    showLoading()
                    viewModel.topDynamic(false)
                })
            }
            val delete = AppContextHolder.getString(R.string.dynamic_delete)
            builder.addItem(ButtonItem(
                    delete) {
                showLoading()
                viewModel.deleteDynamicByAdmin()
            })
        }
        val report = AppContextHolder.getString(R.string.dynamic_report)
        builder.addItem(ButtonItem(report) {
            viewModel.reportDynamic()
        }).build().show()
    }

    /**
     * The list starts with a fresh empty adapter, and the comments observer appends pages to it.
     * Row taps act only on group-type rows, while taps on the root, more button and avatar inside
     * a row are routed by view id.
     */
    private fun initCommentList() {
        dynamic_detail_comment_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commentsAdapter = DynamicCommentsAdapter(ArrayList())

        commentsAdapter!!.setOnItemClickListener { _, _, position ->
            val item = commentsAdapter!!.getItem(position)
            if (item != null) {
                if (item.itemType == ItemTypes.matcher.groupType) {
                    //一级评论
                    toggleCommentLike(position)
                }
            }
        }
        commentsAdapter!!.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.comment_root ->
                    onCommentClick(view, position)
                R.id.comment_more -> {
                    showCommentOprPopup(view, position)
                }
                R.id.comment_avatar -> onCommentAvatarClick(view, position)
            }
        }
        commentsAdapter!!.setEmptyView(emptyView)
        dynamic_detail_comment_list.adapter = commentsAdapter
    }

    /**
     * Builds the popup once. For a row that resolves to a comment item, it refreshes the owner
     * uid, admin flag and data, then anchors the popup under the tapped view, offset by 74 dp
     * toward the start. Rows without a comment item show nothing.
     */
    private fun showCommentOprPopup(view: View, position: Int) {
        if(commentOprPopupWindow == null){
            commentOprPopupWindow = CommentOprPopupWindow(this).apply {
                setCommentOprListener(this@DynamicDetailActivity)
            }
        }
        var commentItem = commentsAdapter?.getCommentItem(position)
        commentItem?.also {
            commentOprPopupWindow!!.setDynamicOwnerUid(viewModel.authorUid)
            commentOprPopupWindow!!.setIsAdmin(viewModel.isAdmin)
            commentOprPopupWindow!!.setData(it)
            var offx = -ScreenUtils.dip2px(74)
            commentOprPopupWindow!!.showAsDropDown(view, offx,0, Gravity.START)
        }
    }


    /**
     * Leaf rows start a reply to that leaf, and header rows start a reply to that child item.
     * Other row types are ignored. The casts assume each type id matches its class.
     */
    private fun onCommentClick(view: View, position: Int) {
        var commentItem = commentsAdapter?.getItem(position)
        commentItem?.also {
            if (it.itemType == ItemTypes.matcher.leafType) {
                replyToCommentItem(it as ItemTypes.LeafItem)
            } else if (it.itemType == ItemTypes.matcher.headerType) {
                replyToComment(it as ItemTypes.ChildItem)
            }
        }
    }


    /**
     * The value passed to toProfile is the row's timestamp field, or 0 when it is absent. The
     * owner always opens the profile. Other viewers open it only when the row's status differs
     * from their own gender; otherwise the tap behaves like a row tap and starts a reply.
     */
    private fun onCommentAvatarClick(view: View, position: Int) {
        var timestamp = 0L
        commentsAdapter?.getItem(position)?.also {
            if (it.itemType == ItemTypes.matcher.leafType) {
                timestamp = (it as? ItemTypes.LeafItem)?.timestamp ?: 0L
            } else if (it.itemType == ItemTypes.matcher.headerType) {
                timestamp = (it as? ItemTypes.ChildItem)?.timestamp ?: 0L
            }
            if (viewModel.isOwner) {
                //主态，无条件去profile
                val service = ServiceHub.get(IUserService::class.java)
                service?.toProfile(timestamp, from = "13", fromCtx = this)
            } else {
                val commentGender = (it as ItemTypes.BaseItem).status
                val currentGender = ServiceHub.get(IUserService::class.java)?.getCurrentUserInfo()?.gender
                if (commentGender != currentGender) {
                    val service = ServiceHub.get(IUserService::class.java)
                    service?.toProfile(timestamp, from = "13", chatFrom = ChatFrom.DYNAMIC.value.toString(), fromCtx = this)
                } else {
                    onCommentClick(view, position)
                }
            }
        }
    }

    override fun currentScene(): Class<out IScene> = DynamicDetailScene::class.java

    override fun currentScenes(): List<Class<out IScene>>? {
        return listOf(DynamicScene::class.java)
    }

    /**
     * Expands or collapses a group row according to its current expanded flag; other row types are
     * ignored.
     */
    private fun toggleCommentLike(position: Int) {
        val item = commentsAdapter?.getItem(position) ?: return
        if (item is ItemTypes.GroupItem) {
            if (item.expanded) {
                commentsAdapter?.collapse(position)
            } else {
                commentsAdapter?.expand(position)
            }
        }
    }

    /**
     * Maps the reply target to ids. A leaf uses its own id as both the parent id and the reply id.
     * A child uses its extra (0 if null) as the parent id and its own id as the reply id. With no
     * target both ids stay 0 and the last argument is true. Example: replying to a child with
     * itemId 55 and extra 12 posts replyId 55 and parentId 12.
     */
    override fun sendComment(content: String, baseItem: ItemTypes.BaseItem?) {
        var parentId = 0L
        var replyId = 0L
        if (baseItem is ItemTypes.LeafItem) {
            //回复评论
            parentId = baseItem.itemId
            replyId = baseItem.itemId
        } else if (baseItem is ItemTypes.ChildItem) {
            //回复子ID
            parentId = baseItem.extra ?: 0
            replyId = baseItem.itemId
        }
        viewModel.postComment2(content, replyId, parentId, baseItem == null)
    }

    override fun onReportComment(isAuthor:Boolean,commentId:Long,userId:Long) {
    }

    /**
     * The adapter size is recorded before deletion so the drop can be measured. Removing a comment
     * may remove rows under it too, so if the list goes from 10 rows to 7, the shown count falls
     * by 3. isAuthor selects deleteCommentByAdmin, otherwise voteComment is used. The callback
     * runs its work with runOnUiThread, so adapter and loading changes happen on the main thread
     * whichever thread invokes it.
     */
    override fun onDeleteComment(commentId:Long,userId: Long, isAuthor: Boolean) {
        showLoading()
        val commentSizeBeforeDelete = commentsAdapter?.itemCount  ?: 0
        val delCallback: (Boolean) -> Unit = {
            runOnUiThread {
                hideLoading()
                if (it) {
                    commentsAdapter?.removeComment(commentId)
                    val commentAfterDelete = commentsAdapter?.itemCount ?: 0
                    var delta = commentSizeBeforeDelete - commentAfterDelete
                    if (delta > 0) {
                        viewModel.decreaseCommentCount(delta)
                    }
                } else {
                    ToastUtils.showToastRes(R.string.delete_comment_failed)
                }
            }
        }
        if(isAuthor){
            viewModel.deleteCommentByAdmin(commentId, delCallback)

        }else{
            viewModel.voteComment(commentId, userId, delCallback)
        }
    }

    /**
     * Only the owner's delete passes through this confirmation. Confirming shows the loading view,
     * and the outcome arrives in the delete-result observer.
     */
    private fun showDeleteDialog() {
        val dialog = CommonDialog.Builder().apply {
            content(AppContextHolder.getString(R.string.dynamic_detail_delete_dialog_content))
                    .confirmText(AppContextHolder.getString(R.string.ok))
                    .cancel(AppContextHolder.getString(R.string.cancel))
                    .gravity(Gravity.CENTER)
                    .confirmListener (object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            showLoading()
                            viewModel.deleteDynamic()
                        }
                    })
        }.build()
        dialog.show(this)
    }

    private fun updateDynamicView(showInfo: SpfAsyncdynamic.DynamicShowInfo) {
        dynamic_detail_content?.updateDynamicData(showInfo)
    }

    /**
     * Leaf and child items are added through their own adapter paths; other types are ignored.
     */
    private fun updateCommentAdapter(comment: ItemTypes.BaseItem) {
        comment.also {
            if (it is ItemTypes.LeafItem) {
                commentsAdapter?.addLeaf(it)
            } else if (it is ItemTypes.ChildItem) {
                commentsAdapter?.addChild(it)
            }
        }
    }

    /**
     * Compares the touch with the top edge of the focused view on screen. With the input's top at
     * 1500 and a touch at 1200, the offset is -300, so the touch counts as outside; a touch at
     * 1600 does not. With nothing focused it returns false, and the touch is passed through.
     */
    @DebugLog
    private fun isTouchOutsideKeyboard(touchY: Int): Boolean {
        val focusedView: View? = this.currentFocus
        focusedView?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            val editY = location[1]
            val offsetY = touchY - editY
            return offsetY <= 0
        }
        return false

    }

    private fun replyToComment(target: ItemTypes.ChildItem) {
        comment_input_view?.replyComment(target)
    }

    private fun replyToCommentItem(target: ItemTypes.LeafItem) {
        comment_input_view?.replyComment(target)
    }

    /**
     * Expects JSON matching PostDynamicFailedData. A parse exception, a null result or empty
     * content all yield the generic comment-failed text; otherwise the parsed content is returned.
     */
    private fun parsePostError(it: String?): String {
        val errorData = try {
            JsonUtils.fromJson<PostDynamicFailedData>(it, PostDynamicFailedData::class.java)
        } catch (e: Exception) {
            PostDynamicFailedData(AppContextHolder.getString(R.string.dynamic_comment_failed), "")
        } ?: PostDynamicFailedData(AppContextHolder.getString(R.string.dynamic_comment_failed), "")
        return if (FP.empty(errorData.content)) {
            AppContextHolder.getString(R.string.dynamic_comment_failed)
        } else {
            errorData.content
        }
    }

    /**
     * Called by the Sly binder for each DynamicUpdateEvent. Writing the LiveData value re-runs the
     * show observer, which redraws the post.
     */
    @MessageBinding
    fun updateDynamicSucEvent(it: DynamicUpdateEvent) {
        LogUtil.info(TAG, "onActivityResultEvent() update dynamic info: $it")
        viewModel.dynamicShowLiveData.value = it.dynamicShowInfo
    }

    /**
     * Broadcasts the deleted id through Sly before closing.
     */
    private fun notifyAndFinish() {
        Sly.postMessage(DynamicDeleteEvent(viewModel.dynamicId))
        finish()
    }

    /**
     * Posts the current post, if it has loaded, as a DynamicUpdateEvent so subscribers receive its
     * latest state, then finishes. With nothing loaded it only finishes.
     */
    @DebugLog
    private fun closeActivity() {
        viewModel.dynamicShowLiveData.value?.also {
            Sly.postMessage(DynamicUpdateEvent(it))
        }
        finish()
    }

}
