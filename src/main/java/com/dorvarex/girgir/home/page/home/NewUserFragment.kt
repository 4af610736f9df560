/*
 * Shows new users in a two-column staggered grid, loaded through NewUserViewModel and the
 * inherited handleRefresh, where true means load more and false means refresh. Two observed lists
 * carry the results back: one replaces the adapter data and one appends to it, and each closes its
 * own loading state with finishLoading. Tapping a card opens IM chat or a profile that gets up to
 * 20 of the following uids. Tapping the heart icon sends a heart beat when a network is connected.
 * initView has to build things in order: view model first, then refresh layout, then list, then
 * the first refresh.
 */
package com.dorvarex.girgir.home.page.home

import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.home.page.home.beans.NewUserItem
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class NewUserFragment : HomeSubFragment<NewUserViewModel>() {

    companion object {
        /**
         * Used as the log tag and also returned from getTags.
         */
        val tag3 = "NewUserFragment"
    }

    override fun getTags(): String = tag3

    override fun getLayoutId(): Int = R.layout.fragment_layout_new_user_home

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The view model is scoped to this fragment and stored in the inherited viewModel, so the
        // click handlers and observeData read this same instance.
        val model1 : NewUserViewModel? = ViewModelProviders.of(this).get(NewUserViewModel::class.java)
        viewModel = model1

        initRefreshLayout()
        initListView()
        // Runs after initRefreshLayout so the refresh listener is already set, which turns this
        // first refresh into handleRefresh(false).
        refreshLayout?.autoRefresh()
    }

    private fun initRefreshLayout() {
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.home_new_user_refreshlayout)
        refreshLayout?.setRefreshHeader(AnimationRefreshHeader(requireContext()))
        refreshLayout?.setRefreshFooter(LoadMoreFooter(requireContext()))
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When home is not visible, the gesture ends at once through finishLoading(true)
                // and nothing is requested. onRefresh does the same below with false.
                if (!isHomeVisible()) {
                    KLog.w(tag3, "Ignore loadMore, cur user is not vaild!!!")
                    finishLoading(true)
                    return
                }
                KLog.i(tag3, "try loadMore")
                handleRefresh(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (!isHomeVisible()) {
                    KLog.w(tag3, "Ignore onRefresh, cur user is not vaild!!!")
                    finishLoading(false)
                    return
                }
                handleRefresh(false)
            }
        })

    }

    private fun initListView() {
        userAdapter = HomeUserAdapter(ArrayList())
        userAdapter?.bindToRecyclerView(view?.findViewById(R.id.home_new_user_list))

        // The empty view is found by an id resolved through ResourceUtil.getId. BaseQuickAdapter
        // shows it while the adapter has no data.
        userAdapter?.setEmptyView(view?.findViewById<View>(ResourceUtil.getId(2131690793)))

        userAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes straight into the adapter data, and the item found there is
                // cast to NewUserItem.
                val any = if (userAdapter != null && userAdapter?.data != null) userAdapter?.data?.get(position) else null
                if (any != null) {
                    val toID: Long = (any as NewUserItem)?.userInfo?.uid!!
                    // Only a positive uid does anything. With zero or a negative uid the tap does
                    // nothing and no event is sent.
                    if (toID > 0) {
                        if (viewModel?.isDirectChatEnabled().isTrue()) {
                            Axis.getService(IUriService::class.java)?.handlerGirgirRouterJump(GirgirUriConstant.IM_CHAT, toID)
                        } else {
                            // Pass up to 20 following user ids to the chat page
                            val columns = ArrayList<Long>()
                            userAdapter?.data?.let {
                                // The last item has no followers, so the list stays empty.
                                // Example: tapping position 3 of 30 items takes subList(4, 30),
                                // which holds 26 items. The loop skips zero uids without counting
                                // them and stops once k reaches 20.
                                if (position != it.size - 1) {
                                    val forEach: List<Any> = it.subList(position + 1, it.size)
                                    var k = 0
                                    for (i in 0 until forEach.size) {
                                        val newUser = forEach[i] as NewUserItem
                                        val mUid = newUser?.userInfo?.uid
                                        if (mUid != 0L) {
                                            columns.add(mUid!!)
                                            k++
                                        }
                                        if (k == 20) {
                                            break
                                        }
                                    }
                                }
                            }
                            // The profile is opened with the collected uids, marked as coming from
                            // home.
                            Axis.getService(IUserService::class.java)?.toProfile(toID, from = "12", fromCtx = requireActivity(), recommendUidList = columns, isFromHome = true)
                        }
                        // This event is sent on both paths, chat jump and profile.
                        Axis.getService(IHiido::class.java)
                                ?.sendEvent("20102", "0017")
                    }
                }

            }
        })

        userAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only taps on the heart icon are handled. A null tag means this view has not yet
                // sent a like. After a successful heart beat the tag is set to true, so the next
                // tap on it shows the toast further down instead.
                if (view.id == R.id.iv_heart_beat) {
                    if (view.tag == null) {
                        val ctx = context
                        // With no context, or no connection that is connected or connecting, a
                        // no-network toast is shown and no heart beat is sent.
                        if (ctx == null || (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                                        .activeNetworkInfo?.isConnectedOrConnecting != true) {
                            ToastUtil2.show(R.string.no_network)
                            return
                        }

                        val any = if (userAdapter != null && userAdapter?.data != null) userAdapter?.data?.get(position) else null

                        if (any is NewUserItem) {
                            // Only a true result changes the icon and sets the tag. The event
                            // below is sent whether or not the heart beat succeeded.
                            val ret = Axis.getService(IIMChatService::class.java)?.heartBeat(any.userInfo.uid)
                            if (ret.isTrue()) {
                                (view as ImageView).setImageResource(R.drawable.ic_send_like)
                                view.setTag(true)
                            }
                            Axis.getService(IHiido::class.java)?.sendEvent("51003", "0002")
                        }

                        return
                    }
                    // Shown when the icon's tag is already set, so no second heart beat is sent
                    // from this view.
                    ToastUtil2.show("\u6bcf\u5929\u5bf9\u6bcf\u4e2a\u4eba\u53ea\u80fd\u53d1\u9001\u4e00\u6b21\u559c\u6b22")
                }
            }
        })

        // The layout manager is set up before the adapter is attached to the same RecyclerView.
        initLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.home_new_user_list).apply {
            adapter = userAdapter
        }
        // Each item gets 4.5dp on the left and right, which leaves 9dp between the two columns.
        // Every item also gets 10dp on top except positions 0 and 1, which start the two columns.
        val horizontalSpace: Int = DensityUtil.dp2px(4.5f)
        val verticalSpace: Int = DensityUtil.dp2px(10)
        requireView().findViewById<RecyclerView>(R.id.home_new_user_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildLayoutPosition(view)
                outRect.left = horizontalSpace//for lateral offset
                outRect.right = horizontalSpace//for lateral offset
                if (!(position == 0 || position == 1)) {
                    outRect.top = verticalSpace
                }
            }
        })

        // Keep the liked state in sync with the ids already sent a heart beat
        if (HomeUserAdapter.isHeartBeatStyle()) {
            // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed
            // and is added again the next time the view is created.
            Axis.getService(IIMChatService::class.java)?.let {
                it.getAlreadyHeartBeatIds()?.observe(viewLifecycleOwner, object : Observer<ArrayList<Long>> {
                    override fun onChanged(t: ArrayList<Long>) {
                        userAdapter?.setHeartBeatUids(t)
                    }
                })
            }
        }
    }

    private fun initLayoutManager() {
        // The adapter's span count of 2 matches the grid's two spans, so if one changes the other
        // must change with it.
        userAdapter?.setSpanCount(2)
        requireView().findViewById<RecyclerView>(R.id.home_new_user_list).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
    }

    override fun observeData() {
        viewModel?.apply {
            // This list replaces the content: the adapter data is cleared and the new items are
            // added. finishLoading(false) is called even when the list is null.
            observeUserList(viewLifecycleOwner, object : Observer<List<NewUserItem>?> {
                override fun onChanged(t: List<NewUserItem>?) {
                    t?.let {
                        KLog.i(tag3, "observeRefreshRecommendUser " + it.size)
                        userAdapter?.data?.clear()
                        userAdapter?.addData(it)
                    }
                    finishLoading(false)
                }
            })
            // This list is appended to the current data and closes the load-more state with
            // finishLoading(true), also on null.
            observeRefresh(viewLifecycleOwner, object : Observer<List<NewUserItem>?> {
                override fun onChanged(t: List<NewUserItem>?) {
                    t?.let {
                        KLog.i(tag3, "observeLoadMoreRecommendUser " + it.size)
                        userAdapter?.addData(it)
                    }
                    finishLoading(true)
                }
            })
        }
    }

    override fun onTabSelect() {
        super.onTabSelect()
        // The tab-select event is sent after super.onTabSelect() returns.
        Axis.getService(IHiido::class.java)?.sendEvent("20102", "0016")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
