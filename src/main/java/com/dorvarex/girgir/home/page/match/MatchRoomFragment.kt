/*
 * Shows a two-column grid of match rooms with pull-to-refresh and load-more, backed by
 * MatchRoomViewModel. initViews sets up the live button, the recycler, the refresh layout and
 * search. initRefreshLayout runs the first refresh only when a uid is present; otherwise it sets
 * pendingRefresh so that onLoginSuccess refreshes later. The matchList observer replaces the whole
 * list through a diff, while the moreList observer appends pages. Starting a live goes through
 * checkAndStartLive, which stops when offline or already in a room, and then calls
 * requestLivePermission, which the bus can also call with a BindMobileEventSuc message.
 */
package com.dorvarex.girgir.home.page.match

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.duowan.voice.videochat.api.IMediaCenter
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.StatusBarUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.GridItemDecoration
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.page.match.bean.BindMobileEventSuc
import com.dorvarex.girgir.home.page.search.SearchActivity
import com.dorvarex.girgir.home.utils.OnItemClickListener
import com.dorvarex.girgir.profile.api.IUserService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import auth.AuthModel
import axis.ServiceHub
import app.crash.TryCatchUtils
import log.LogUtil
import login.LoginSuccessEvent

import kotlinx.android.synthetic.main.home_fragment_match_room.*
import kotlinx.android.synthetic.main.home_fragment_match_room.view.*

import tv.athena.annotation.MessageBinding
import tv.athena.live.utils.DimensUtils
import tv.athena.util.NetworkUtils
import tv.athena.util.infix.onClick
import tv.athena.util.AppContextHolder

class MatchRoomFragment : AbsBaseFragment() {

    /**
     * Set once the delayed scroll to position 1 has run, so later list results do not scroll
     * again.
     */
    private var hasScrolledToFirst = false
    /**
     * True when the first refresh was skipped because no positive uid was available;
     * onLoginSuccess consumes it and resets it.
     */
    private var pendingRefresh = false

    /**
     * Called by the message binder on LoginSuccessEvent. It reports the login every time, but it
     * runs the deferred refresh only once, because the flag is cleared before refreshing.
     */
    @MessageBinding
    fun onLoginSuccess(event: LoginSuccessEvent) {
        LogUtil.info(TAG, "LoginSuccessEvent $pendingRefresh")
        ServiceHub.getService(IHiido::class.java)?.reportLogin()
        if (pendingRefresh) {
            pendingRefresh = false
            mViewModel?.refresh()
        }
    }

    /**
     * When the first item is not fully visible and the list has children, a double tap scrolls
     * back to the top. When it is already at the top or the list is empty, the double tap triggers
     * a refresh instead.
     */
    override fun onTabDoubleClick() {
        match_room_recycler_view?.let {
            if ((it.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() != 0
                    && it.childCount != 0) {
                it.smoothScrollToPosition(0)
            } else {
                match_room_refresh_layout?.autoRefresh()
            }
        }
    }

    /**
     * Sends an event through IHiido each time this tab is selected.
     */
    override fun onTabSelect() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20101", "0002", "2")
    }

    override fun getTags() = TAG

    override fun getRootViewLayoutResId2() = R.layout.home_fragment_match_room

    /**
     * Created on first access. LazyThreadSafetyMode.NONE skips synchronization, so it must only be
     * touched from the main thread. The item decoration reads the same data back through the
     * recycler's adapter.
     */
    val mListAdapter: BaseRoomListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        newListAdapter()
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so repeated accesses return the
     * same instance.
     */
    private val mViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MatchRoomViewModel::class.java)
    }

    /**
     * Starts in the loading state. Its retry action refreshes the list while an error is shown; in
     * any other state it navigates to the home tab.
     */
    val mEmptyView: EmptyListRetryContent by lazy(LazyThreadSafetyMode.NONE) {
        EmptyListRetryContent(requireContext(), null, 0).also {
            it.showLoading()
            it.setOnRetryListener { _ ->
                if (it.isErrorShown()) {
                    match_room_refresh_layout?.autoRefresh()
                } else {
                    ServiceHub.getService(IHomeService::class.java)?.toHome(requireActivity(), mainTab = FragmentTab.HOME.value)
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        cl_container.setPadding(0, DimensUtils.getStatusBarHeight(AppContextHolder.appContext), 0, ScreenUtils.dip2px(54))
        // The live button is visible only while a current user exists, and its click listener is
        // set again on each non-null user update.
        ServiceHub.getService(IUserService::class.java)?.observeCurrentUserInfo(this) {
            if (it != null) {
                mRoot.match_room_live_btn.visibility = View.VISIBLE
                mRoot.match_room_live_btn.onClick {
                    checkAndStartLive()
                }
            } else {
                mRoot.match_room_live_btn.visibility = View.GONE
            }
        }
        initRecyclerView()
        initRefreshLayout()
        initSearchView()
        StatusBarUtil.applyStatusBarPadding(requireActivity(), top_layout)
    }

    override fun initObservers() {
        super.initObservers()
        // A non-empty result replaces the adapter data through a diff and may schedule the
        // one-time scroll. A null or empty result clears the list, so the empty view switches from
        // loading to the network error.
        mViewModel.matchList().observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                mListAdapter.setNewDiffData(MatchRoomDiffCallback(it))
                scheduleScrollToFirst()
            } else {
                mListAdapter.setNewDiffData(MatchRoomDiffCallback(mutableListOf()))
                mEmptyView.showError(
                    getString(R.string.home_empty_error_content),
                    getString(R.string.home_empty_error_btn),
                    R.drawable.home_img_no_net
                )
            }
            // Posted so it runs after the current adapter update. A result of 15 or fewer rooms,
            // including an empty one, is treated as the last page and turns load-more off. For
            // example, 16 rooms keep load-more on, and so does a null result.
            match_room_recycler_view?.post {
                match_room_refresh_layout?.finishRefresh()
                if (it != null && it.size <= 15) {
                    match_room_refresh_layout?.setNoMoreData(true)
                } else {
                    match_room_refresh_layout?.setNoMoreData(false)
                }
            }
        })
        // A null or empty page only shows a toast, and only when offline. A non-empty page is
        // appended, and any exception from addData is logged instead of thrown. The load-more
        // footer is finished in every case.
        mViewModel.moreList().observe(this, Observer {
            if (it == null || it.size <= 0) {
                if (NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                } else {
                    ToastUtils.showToastRes(R.string.network_error)
                }
            } else {
                TryCatchUtils.tryCatch({
                    mListAdapter.addData(it)
                }, {
                    LogUtil.info(TAG, "addData error$it")
                })
            }
            match_room_recycler_view?.post {
                match_room_refresh_layout?.finishLoadMore()
            }
        })
    }

    /**
     * Does nothing if the scroll already happened or the list has two or fewer items. After 200 ms
     * it scrolls so that item 1 sits at the top edge with zero offset. The flag is set even if no
     * layout manager was attached.
     */
    private fun scheduleScrollToFirst() {
        if (hasScrolledToFirst || mListAdapter.data.size <= 2)
            return
        LifecycleHandler(viewLifecycleOwner).postDelayed({
            if (match_room_recycler_view?.layoutManager != null) {
                (match_room_recycler_view?.layoutManager as GridLayoutManager).scrollToPositionWithOffset(1, 0)
            }
            hasScrolledToFirst = true
        }, 200)
    }

    /**
     * The checks run in order. Offline shows the network toast and returns. If already in a room,
     * an active 1v1 call gets one toast and any other room gets a different one. Only when not in
     * a room does it go on to requestLivePermission with a fresh event.
     */
    private fun checkAndStartLive() {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (BooleanUtils.isTrue(ServiceHub.getService(IVideoChatService::class.java)?.hasJoinRoom())) {
            if (BooleanUtils.isTrue(ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function())) {
                ToastUtils.showShortToast("正在通话中，暂无法开启房间")
                LogUtil.info(TAG, "check isIn1v1Function")
            } else {
                LogUtil.info(TAG, "check hasJoinMediaRoom")
                ToastUtils.showToastRes(R.string.in_room_click_start_live)
            }
        } else {
            requestLivePermission(BindMobileEventSuc())
        }
    }

    private fun initRecyclerView() {
        // isFirstOnly(false) makes the load animation play each time an item is shown, not only
        // the first time.
        mListAdapter.apply {
            bindToRecyclerView(match_room_recycler_view)
            openLoadAnimation()
            isFirstOnly(false)
            setOnItemClickListener(object : OnItemClickListener() {
                override fun onFastClick() {}

                override fun onItemClick(view: View?, position: Int) {
                    dispatchItemClick(position)
                }
            })
            // The empty view is the lazy mEmptyView, so the list shows its loading state until the
            // first matchList result arrives.
            emptyView = mEmptyView
        }
        val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        match_room_recycler_view?.layoutManager = gridLayoutManager
        // Passes 15dp converted to pixels; MatchRoomItemDecoration then applies it per item type.
        match_room_recycler_view?.addItemDecoration(MatchRoomItemDecoration(ScreenUtils.dpToPx(15f), gridLayoutManager.spanCount))
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Any other type, including 0 and 2, takes one of the two spans, so those items sit
            // two per row.
            override fun getSpanSize(position: Int): Int {
                val type = mListAdapter.getItemViewType(position)
                // type 1 and the adapter's empty view (1365) take the full row
                return if (type == 1 || type == 1365)
                    gridLayoutManager.spanCount else 1
            }
        }
    }

    /**
     * Type 2 items start the user's own live through the same checks as the live button, and type
     * 0 items enter the tapped room. A null item or any other type does nothing.
     */
    private fun dispatchItemClick(position: Int) {
        val item: MultiItemEntity? = mListAdapter.data[position]
        when (item?.itemType) {
            2 -> {
                onLiveEntryClick()
            }
            0 -> {
                startLiveAt(position)
            }
        }
    }

    /**
     * Casts the item at this position to MatchRoomItem. When a header room exists, the reported
     * position is shifted down by one; for example, a tap at adapter position 3 reports 2. A
     * missing sid is sent as 0.
     */
    private fun startLiveAt(position: Int) {
        val item = mListAdapter.data[position] as MatchRoomItem
        ServiceHub.getService(IMediaCenter::class.java)?.let {
            // the header room is not counted in the room position
            val requesetRoomPosition = if (mViewModel.headerRoom() != null) position - 1 else position
            it.startLive(
                requireContext(),
                startFrom = "1",
                sid = item.roomDetail?.sid ?: 0,
                matchRoomPosition = requesetRoomPosition.toString(),
                liveBzType = item.roomDetail?.liveBzType
            )
        }
    }

    private fun initSearchView() {
        ClickUtils.onSingleClick(match_room_search) {
            SearchActivity.start(context, "2")
        }
    }

    private fun newListAdapter(): BaseRoomListAdapter {
        return MatchRoomListAdapter(mutableListOf())
    }

    /**
     * Refresh and load-more both call the ViewModel, and the results come back through the
     * observers in initObservers. The initial load needs a positive uid; otherwise it is deferred
     * to onLoginSuccess.
     */
    private fun initRefreshLayout() {
        match_room_refresh_layout?.apply {
            setRefreshHeader(AnimationRefreshHeader(requireContext()))
            setRefreshFooter(LoadMoreFooter(requireContext()))
            setEnableAutoLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMore()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.refresh()
                }
            })
        }
        if (AuthModel.getUid() > 0) {
            mViewModel?.refresh()
        } else {
            LogUtil.info(TAG, "AuthModel.getUid()<=0, return ${AuthModel.getUid()}")
            pendingRefresh = true
        }
    }

    private fun onLiveEntryClick() {
        checkAndStartLive()
    }

    /**
     * Also called by the binder for BindMobileEventSuc messages. It starts a live only while the
     * fragment is visible, so events that arrive while it is hidden are dropped.
     */
    @MessageBinding
    fun requestLivePermission(event: BindMobileEventSuc) {
        if (isVisible) {
            ServiceHub.getService(IMediaCenter::class.java)?.startLive(requireContext(), "-1")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each type 0 room gets left spacing, and it gets right spacing only at an odd adapter
     * position. For example, a room at position 3 gets space on both sides, while one at position
     * 4 gets it only on the left. Types 1 and 2 have their horizontal offsets zeroed. Any other
     * type keeps the base decoration's offsets.
     */
    class MatchRoomItemDecoration(space: Int, column: Int) :
        GridItemDecoration(space, column) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val items = (parent.adapter as BaseRoomListAdapter).data
            // getChildAdapterPosition returns -1 when the view has no adapter position, so such
            // views and any out-of-range positions keep only the base offsets.
            if (position > -1 && position < items.size) {
                val item = items[position]
                when (item.itemType) {
                    0 -> {
                        outRect.left = space
                        outRect.right = if (position % 2 == 1) {
                            space
                        } else {
                            0
                        }
                    }
                    1, 2 -> {
                        outRect.left = 0
                        outRect.right = 0
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "MatchRoomFragment"
    }
}
