/*
 * Drives a feed of DynamicShowInfo items shown in a RecyclerView inside a SmartRefreshLayout. The
 * init block builds the adapter, the divider decoration and the refresh/load-more wiring. User
 * gestures are forwarded to an ActionHandler set through setActionHandler, while item taps open
 * the detail page through IDynamicService. The handler feeds results back through updateList,
 * addDynamic, removeDynamic, replaceDynamic and updateDynamic, which mutate the adapter data and
 * notify it. pageSource selects both the empty-list text and the DynamicDetailSource passed to the
 * detail page.
 */
package com.dorvarex.girgir.home.dynamic

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.adapters.SpeedyLinearLayoutManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IDynamicService
import com.dorvarex.girgir.home.bean.DynamicDetailSource
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class DynamicFlowController(
        private val dynamicList: RecyclerView,
        private val refreshLayout: SmartRefreshLayout,
        private val pageSource: PageSource
) {
    /**
     * Stays null until setActionHandler is called; every call goes through ?., so refresh,
     * load-more and child-click events before that are dropped.
     */
    private var actionHandler: ActionHandler? = null

    /**
     * Assigned at the end of init and attached only by smoothTopAndRefresh2, so it acts as a
     * one-shot "refresh once back at the top" hook.
     */
    private val scrollListener: RecyclerView.OnScrollListener

    /**
     * Built on first read, which happens in updateList; mode NONE does no locking, so that first
     * read must not race across threads.
     */
    private val emptyView: EmptyListRetryContent by lazy(LazyThreadSafetyMode.NONE) { createEmptyView() }

    /**
     * Set in init before any public method can run, which is why later code uses !! on it.
     */
    private var adapter: DynamicFlowAdapter? = null

    /**
     * DYNAMIC_LIST gets its own empty text, and the other three PageSource values share the
     * profile text; the icon sits 150dp from the top.
     */
    private fun createEmptyView(): EmptyListRetryContent {
        val context = dynamicList.context
        val v = EmptyListRetryContent(context, null, 0)
        v.setIconMarginTop(dpToPx(150))
        v.showEmptyWithoutBtn(
                if (pageSource == PageSource.DYNAMIC_LIST)
                    ResourceUtil.getString(R.string.dynamic_list_empty_no_dynamic_desc)
                else
                    ResourceUtil.getString(R.string.dynamic_list_empty_no_dynamic_desc_profile),
                "",
                R.drawable.bg_default_no_dynamic
        )
        return v
    }

    init {
        val context = dynamicList.context
        dynamicList.layoutManager = SpeedyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        dynamicList.addItemDecoration(DividerDecoration())
        adapter = DynamicFlowAdapter(R.layout.home_dynamic_flow_item)
        // getService may return null, and the cast yields null when the list's context is not an
        // Activity; the call's handling of that null is decided inside openDetail.
        adapter!!.setOnItemClickListener { _, view, position ->
            val dynamicData = adapter?.getItem(position)
            if (dynamicData != null) {
                Axis.getService(IDynamicService::class.java)?.openDetail(
                        context as? Activity,
                        dynamicData.dynamicInfo.dynamicId,
                        dynamicShowInfo = dynamicData,
                        source = toDetailSource()
                )
            }
        }
        // A null item at the position is logged and the click is ignored.
        adapter!!.setOnItemChildClickListener { _, view, position ->
            val dynamic = adapter?.getItem(position) ?: kotlin.run {
                Logger.debug(getLogTag(), "dynamic flow list get null data on position $position.")
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.dynamic_preview_strike_up -> {
                    actionHandler?.onStrikeUp(dynamic)
                }
                R.id.dynamic_preview_like -> {
                    actionHandler?.onDynamicLike(dynamic, position)
                    val dynamicId = dynamic.dynamicInfo.dynamicId
                    // Chosen from likeFlag as read after onDynamicLike has run: "2" when likeFlag
                    // is 1, otherwise "1".
                    val value = if (dynamic.likeFlag == 1) "2" else "1"
                    Axis.getService(IHiido::class.java)?.sendEvent("40001","0003",value, dynamicId.toString())
                }
                R.id.dynamic_preview_comment -> {
                    actionHandler?.onDynamicComment(dynamic)
                }
                R.id.dynamic_user_avatar -> {
                    actionHandler?.onAvatarClick(dynamic)
                }
            }
        }

        dynamicList.adapter = adapter

        refreshLayout?.setRefreshHeader(AnimationRefreshHeader(context))
        refreshLayout?.setRefreshFooter(LoadMoreFooter(context))
        // Load-more and refresh stay in their loading state until updateList calls finishLoadMore
        // or finishRefresh.
        refreshLayout?.setEnableAutoLoadMore(true)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                actionHandler?.onRefreshDynamic()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                actionHandler?.onLoadMoreDynamic()
            }
        })


        // On each scroll-state change it reads the adapter position of the first attached child.
        // When that position is 0, it removes itself and starts autoRefresh, so it fires at most
        // once per attach. Any exception while reading the position is swallowed.
        scrollListener = object :RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.childCount > 0) {
                    try {
                        val topView = recyclerView.getChildAt(0)
                        val view = (topView.layoutParams
                                as RecyclerView.LayoutParams).viewAdapterPosition
                        Log.e("=====currentPosition", "" + view)
                        if (view == 0) {
                            getDynamicList().removeOnScrollListener(this)
                            getRefreshLayout().autoRefresh()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private fun toDetailSource(): DynamicDetailSource {
        // The when is exhaustive over PageSource, so adding an enum value requires a branch here.
        return when (pageSource) {
            PageSource.DYNAMIC_LIST -> DynamicDetailSource.DYNAMIC_LIST
            PageSource.MINE_DYNAMIC_LIST -> DynamicDetailSource.MY_DYNAMIC_LIST
            PageSource.PROFILE_ME -> DynamicDetailSource.PROFILE_ME
            PageSource.PROFILE_OTHER -> DynamicDetailSource.PROFILE_OTHER
        }
    }

    /**
     * 获取dynamicList
     * @return RecyclerView
     */
    fun getDynamicList(): RecyclerView {
        return dynamicList
    }

    /**
     * 获取refreshLayout
     * @return SmartRefreshLayout
     */
    fun getRefreshLayout(): SmartRefreshLayout {
        return refreshLayout
    }

    /**
     * Example: if the first visible position is 0, the refresh starts at once. If it is 12, the
     * one-shot listener is attached and the list scrolls to 0; the refresh fires from the listener
     * once the top item is the first child.
     */
    fun smoothTopAndRefresh2() {
        Logger.debug(TAG, "smoothTopAndRefresh()")
        if ((dynamicList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
            refreshLayout.autoRefresh()
        } else {
            dynamicList.addOnScrollListener(scrollListener)
            dynamicList.smoothScrollToPosition(0)
        }
    }

    /**
     * 更新列表数据
     *
     * @param appendData 是否添加到尾部
     * @param dynamicList 数据源
     */
    fun updateList(appendData: Boolean, dynamicList: List<SpfAsyncdynamic.DynamicShowInfo>?) {
        // Assigned on every call, which also triggers the lazy creation of the empty view.
        adapter!!.emptyView = emptyView
        // A null or empty list is only logged. Both branches then use an empty list: appending
        // adds nothing, while replacing clears the list and the empty view shows.
        if ((dynamicList == null || dynamicList.isEmpty()).isTrue()) {
            Logger.warn(TAG, "update dynamic list with null data")
        }
        if (appendData) {
            adapter?.addData(dynamicList ?: ArrayList())
            // Closes the gesture that matches the mode: load-more for appends, refresh for
            // replacements.
            refreshLayout?.finishLoadMore()
        } else {
            adapter?.setNewData(dynamicList ?: ArrayList())
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * Inserts at the head; the scroll to the top is posted to run 200 ms later on the view's
     * message queue.
     */
    fun addDynamic(dynamicInfo: SpfAsyncdynamic.DynamicShowInfo) {
        adapter?.addData(0, dynamicInfo)
        dynamicList.postDelayed({
            getDynamicList().smoothScrollToPosition(0)
        }, 200L)
    }

    /**
     * Scans every item by dynamicId, and the last match wins when ids repeat. A null id or no
     * match leaves the list untouched.
     */
    fun removeDynamic(dynamicId: Long?) {
        var position = -1
        if (adapter != null && adapter?.data != null) {
            adapter?.data?.forEachIndexed { index, dynamicResult ->
                if (dynamicId != null && dynamicResult.dynamicInfo.dynamicId == dynamicId) {
                    position = index
                }
            }
        }
        if (position == -1) {
            return
        }
        adapter?.remove(position)
    }

    /**
     * position must be a valid index into adapter.data. The payload makes the adapter take the
     * partial convertPayloads path.
     */
    fun replaceDynamic(position: Int, newInfo: SpfAsyncdynamic.DynamicShowInfo) {
        adapter?.data?.set(position, newInfo)
        adapter?.notifyItemChanged(position, DynamicFlowAdapter.RefreshType.UPDATE_LIKE_COMMENT)
    }

    fun setActionHandler(l: ActionHandler) {
        actionHandler = l
    }

    fun refresh() {
        // Shows the header and fires onRefresh, which forwards to actionHandler.onRefreshDynamic.
        refreshLayout?.autoRefresh()
    }

    /**
     * Matches by the incoming item's dynamicId, last match winning, and replaces that item in
     * place with a partial payload refresh. An unknown id is ignored.
     */
    fun updateDynamic(dynamic: SpfAsyncdynamic.DynamicShowInfo?) {
        dynamic ?: return
        var position = -1
        if (adapter != null && adapter?.data != null) {
            adapter?.data?.forEachIndexed { index, dynamicResult ->
                if (dynamicResult.dynamicInfo.dynamicId == dynamic.dynamicInfo?.dynamicId) {
                    position = index
                }
            }
        }
        if (position == -1) {
            return
        }
        adapter?.data?.set(position, dynamic)
        adapter?.notifyItemChanged(position, DynamicFlowAdapter.RefreshType.UPDATE_LIKE_COMMENT)
    }

    /**
     * Each item gets a top offset of divider height plus 18dp and a bottom offset of 18dp, so two
     * neighbours are separated by 18dp, the line, then 18dp.
     */
    private class DividerDecoration : RecyclerView.ItemDecoration() {
        private val dividerHeight = DensityUtil.dpToPx(0.5f)
        private val verticalMargin = DensityUtil.dpToPx(18)
        private val horizontalMargin = DensityUtil.dpToPx(15)
        private val divider = ResourceUtil.getDrawable(R.drawable.dynamic_item_separator)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            // The first adapter item still gets the top offset; only the line is skipped.
            for (i in 0..(parent.childCount - 1)) {
                val child = parent.getChildAt(i)
                // the first item gets no divider above it
                if (parent.getChildAdapterPosition(child) != 0) {
                    // The line band ends 18dp above the child's top and is dividerHeight tall,
                    // inset 15dp from the padded left and right edges.
                    val top = child.top - dividerHeight - verticalMargin
                    val left = parent.paddingLeft + horizontalMargin
                    val bottom = child.top - verticalMargin
                    val right = parent.width - parent.paddingRight - horizontalMargin
                    divider?.setBounds(left, top, right, bottom)
                    divider?.draw(c)
                }
            }
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = dividerHeight + verticalMargin
            outRect.bottom = verticalMargin
        }
    }

    companion object {

        private const val TAG = "DynamicFlowController"

        fun getLogTag(): String {
            return TAG
        }

        /**
         * Callbacks the host implements; onDynamicLike's position is the adapter index, the same
         * index replaceDynamic expects.
         */
        interface ActionHandler {
            fun onRefreshDynamic()
            fun onLoadMoreDynamic()
            fun onStrikeUp(dynamic: SpfAsyncdynamic.DynamicShowInfo)
            fun onAvatarClick(dynamicData: SpfAsyncdynamic.DynamicShowInfo)
            fun onDynamicLike(dynamic: SpfAsyncdynamic.DynamicShowInfo, position: Int)
            fun onDynamicComment(dynamic: SpfAsyncdynamic.DynamicShowInfo)
        }

        /**
         * Selects the empty-list text and, through toDetailSource, the DynamicDetailSource for the
         * detail page.
         */
        enum class PageSource {
            DYNAMIC_LIST,
            MINE_DYNAMIC_LIST,
            PROFILE_ME,
            PROFILE_OTHER
        }
    }
}
