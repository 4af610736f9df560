/*
 * Shows nearby users in a two-column staggered grid when location permission is held, and a
 * permission prompt view when it is not. Data comes in through the view model's LiveData: a full
 * list replaces the adapter contents, a "more" list is appended, and both end the refresh or
 * load-more animation. Address updates from LocationManager are passed on to the view model.
 * initViews must run before the other callbacks, because it creates the view model, refresh layout
 * and adapter that they reach through nullable fields. onResume and tab selection check permission
 * again and switch between the list and the denied view.
 */
package com.dorvarex.girgir.home.page.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.location.LocationManager
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.bind
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.page.home.beans.NearbyUserItem
import com.dorvarex.girgir.home.page.home.beans.RecommendUserItem
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.util.permissions.PermissionHelper

/**
 * 同城
 * 用户无定位权限时显示禁止页面，有权限时拉取附近用户数据
 */
class NearbyUserFragment : HomeSubFragment<NearbyUserViewModel>() {
    companion object {
        val TAG2 = "NearbyUserFragment"
    }

    /**
     * The base class gets the same string that is used as the log tag.
     */
    override fun getTags(): String = TAG2

    override fun getLayoutId(): Int = 2131427526


    override fun observeLiveData() {
        super.observeLiveData()
        val model = viewModel
        model?.observeNearbyUsers(this, Observer { list ->
            list?.also { item ->
                Logger.debug(TAG2, "observeNearbyUserLiveData ${item.size}")
                // Copies the received users into a mutable list typed as MultiItemEntity, so it
                // can be handed to the adapter as its new backing list.
                val itemList = item.toMutableList<MultiItemEntity>()
                // The "no users" empty view is attached only when the result is empty and
                // permission is held, so an empty list caused by missing permission does not show
                // it.
                if (itemList.isEmpty() && viewModel?.hasPermission().isTrue()) {
                    userAdapter?.setEmptyView(getEmptyView())
                }
                userAdapter?.setNewData(itemList)
            }
            // Runs even when the emitted list is null, so the refresh header always stops.
            finishLoading(false)
        })
        viewModel?.observeMoreNearbyUsers(this, Observer { list ->
            list?.also { item ->
                Logger.debug(TAG2, "observeMoreNearbyUserLiveData ${item.size}")
                // Pages from load-more are appended after the existing items, and the footer
                // animation is stopped by the call after this block.
                userAdapter?.addData(item)
            }
            finishLoading(true)
        })

        LocationManager.observeAddress(this, Observer { address ->
            address?.also {
                // Each non-null address from the location service is handed to the view model.
                viewModel?.updateAddress(it)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Logger.debug(TAG2, "onResume")
        // 有权限且列表为空时，重新拉取数据
        if (viewModel?.hasPermission().isTrue() && userAdapter?.isDataEmpty().isTrue()) {
            showUserList()
            refreshLayout?.autoRefresh()
        }
        // The check compares explicitly against false, so only a definite lack of permission
        // clears the list and shows the denied view.
        if (viewModel?.hasPermission() == false) {
            Logger.debug(TAG2, "onResume, no permission, clear data")
            userAdapter?.setNewData(emptyList())
            showPermissionDenied()
        }
    }

    private fun getEmptyView(): View? {
        // Returns null when the fragment's view has not been created yet.
        return view?.findViewById<View>(ResourceUtil.getViewId(2131690776))
    }


    /**
     * Covers three cases. If permission is held but the location service is off, it opens the
     * system location settings. If permission is missing and a rationale should be shown, it
     * starts a PermissionHelper request. Otherwise it runs the dialog-based permission flow.
     */
    private fun checkLocationStatus() {
        if (LocationManager.hasLocationPermission()) {
            if (!LocationManager.isLocationEnabled()) {
                context?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        } else {
            if (LocationManager.shouldShowRationale()) {
                PermissionHelper.request(context as FragmentActivity)
                    .start()
            } else {
                checkLocationPermission()
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        Logger.debug(TAG2, "initView")

        // The view model is created before the list and refresh layout are set up, because their
        // callbacks read it.
        viewModel = ViewModelProviders.of(this).get(NearbyUserViewModel::class.java)
        initRefreshLayout()
        initListView()

        // The jump button on the denied view runs checkLocationStatus.
        getRootView()?.findViewById<View>(R.id.permission_denined_view)?.findViewById<TextView>(R.id.home_nearby_permission_jump)?.bind {
            checkLocationStatus()
        }
    }

    private fun initListView() {
        userAdapter = HomeUserAdapter(ArrayList())
        userAdapter!!.bindToRecyclerView(view?.findViewById(R.id.home_nearby_user_list))
        userAdapter!!.setEmptyView(getEmptyView())
        userAdapter!!.setOnItemClickListener { adapter, view, position ->
            val item = userAdapter?.data?.get(position)
            if (item != null) {
                // A missing or zero uid makes the click do nothing.
                val uid = (item as NearbyUserItem).recommendUserInfo?.userInfo?.uid ?: 0L
                if (uid > 0L) {
                    // When chat is allowed, the tap opens the IM chat route for the user.
                    // Otherwise it opens the profile and passes along the uids that follow in the
                    // list.
                    if (viewModel?.canChat().isTrue()) {
                        Axis.getService(IUriService::class.java)
                            ?.handlerGirgirRouterJump(GirgirUriConstant.IM_CHAT, uid)
                    } else {
                        val uids: MutableList<Long> = ArrayList()
                        userAdapter?.apply {
                            data?.also { data ->
                                if (position != data.size - 1) {
                                    var cnt = 0
                                    // Collects at most 20 non-zero uids after the tapped position.
                                    // For example, tapping position 3 in a list of 30 items scans
                                    // positions 4 onward and stops once 20 uids have been added;
                                    // zero uids are skipped and do not count.
                                    for (i in position + 1 until data.size) {
                                        val uid =
                                            (data[i] as RecommendUserItem).recommendUserInfo?.userInfo?.uid
                                                ?: 0L
                                        if (uid != 0L) {
                                            uids.add(uid)
                                            cnt++
                                            if (cnt == 20) {
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Axis.getService(IUserService::class.java)?.toProfile(
                            uid,
                            from = "11",
                            fromCtx = requireActivity(),
                            recommendUidList = uids,
                            isFromHome = true
                        )
                    }
                    // The statistics event is sent in both branches once the uid is positive.
                    Axis.getService(IHiido::class.java)?.sendEvent("20102", "0015")
                }
            }
        }
        userAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_heart_beat) {
                // A null tag means no heart beat has been sent from this view yet. The tag is set
                // only when the service reports success, so a failed send can be tried again.
                if (view.tag == null) {
                    val context = context
                    val isNetworkAvailable = if (context != null) {
                        val connectivityManager =
                            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        // Network state comes from activeNetworkInfo. A missing network info, or a
                        // missing context, counts as offline, and a toast is shown instead.
                        connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
                    } else {
                        false
                    }
                    if (isNetworkAvailable) {
                        val item = userAdapter?.data?.get(position)
                        if (item is NearbyUserItem) {
                            if (Axis.getService(IIMChatService::class.java)
                                    ?.heartBeat(item.recommendUserInfo.userInfo.uid) == true
                            ) {
                                (view as ImageView).setImageResource(2131165813)
                                view.tag = true
                            }
                            Axis.getService(IHiido::class.java)
                                ?.sendEvent("51003", "0002")
                        }
                    } else {
                        ToastUtil2.show(2131690778)
                    }
                } else {
                    // A view that is already tagged shows a toast saying a like can be sent to
                    // each person only once per day.
                    ToastUtil2.show("每天对每个人只能发送一次喜欢")
                }
            }
        }
        // Sets up the layout manager before the adapter is attached to the list again here.
        initLayoutManager()
        val list = requireView().findViewById<RecyclerView>(R.id.home_nearby_user_list)
        list.adapter = userAdapter

        // Each item gets 4.5dp on both sides, so the gap between the two columns is 9dp and the
        // outer edges are 4.5dp.
        val horizontalSpace = DensityUtil.dp2px(4.5f)
        val verticalSpace = DensityUtil.dp2px(10)

        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildLayoutPosition(view)
                outRect.left = horizontalSpace
                outRect.right = horizontalSpace

                //第一个和第二个item不需要top
                if (position != 0 && position != 1) {
                    outRect.top = verticalSpace
                }
            }
        })
        // In heart-beat style, the set of uids already liked is observed for the lifetime of the
        // view, so the adapter can mark those users.
        if (HomeUserAdapter.isHeartBeatStyle()) {
            Axis.getService(IIMChatService::class.java)
                ?.apply {
                    getAlreadyHeartBeatIds()?.observe(
                        viewLifecycleOwner,
                        Observer {
                            userAdapter?.setHeartBeatUids(it)
                        })
                }
        }
    }

    private fun checkLocationPermission() {
        // On success the callback shows the list, records whether the location service is enabled,
        // starts locating, and refreshes automatically only if the list is empty. If the user
        // cancels or chooses never ask again, the denied view is shown.
        val resultCallback =
            object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    Logger.debug(TAG2, "checkPermission permission granted.")
                    showUserList()

                    viewModel?.updatePermission(LocationManager.isLocationEnabled())
                    LocationManager.startLocating()

                    val size = userAdapter?.data?.size ?: 0
                    if (size == 0) {
                        refreshLayout?.autoRefresh()
                    }
                }

                override fun onNeverAskAgain() {
                    Logger.debug(TAG2, "checkPermission permission denied.")
                    showPermissionDenied()
                }

                override fun onCancel() {
                    showPermissionDenied()
                }
            }
        PermissionDialogUtil.requestPermission(
            activity as FragmentActivity,
            callback = resultCallback
        )
        // Asks for both the fine and the coarse location permission, with a title and content
        // passed to the dialog.
        PermissionDialogUtil.requestPermissionWithTitles(
            activity as FragmentActivity,
            permission = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            title = 2131690497,
            content = 2131690496
        )
    }

    /**
     * Switches the visible view: the refresh layout holding the list is shown and the denied view
     * is hidden. showPermissionDenied does the opposite.
     */
    private fun showUserList() {
        getRootView()?.findViewById<View>(R.id.permission_denined_view)?.visibility = View.GONE
        getRootView()?.findViewById<SmartRefreshLayout>(R.id.home_nearby_user_refreshlayout)?.visibility = View.VISIBLE
    }

    private fun showPermissionDenied() {
        getRootView()?.findViewById<View>(R.id.permission_denined_view)?.visibility = View.VISIBLE
        getRootView()?.findViewById<SmartRefreshLayout>(R.id.home_nearby_user_refreshlayout)?.visibility = View.GONE
    }

    private fun initLayoutManager() {
        // The adapter's span count matches the grid's two columns.
        userAdapter?.setSpanCount(2)
        val list = requireView().findViewById<RecyclerView>(R.id.home_nearby_user_list)
        list.layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
    }

    private fun initRefreshLayout() {
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.home_nearby_user_refreshlayout)?.also {
            it.setRefreshHeader(AnimationRefreshHeader(requireContext()))
            it.setRefreshFooter(LoadMoreFooter(requireContext()))
            // Both callbacks ignore the request while the home page is not visible, and still call
            // finishLoading so the header or footer does not keep spinning. Otherwise
            // handleRefresh gets false for a refresh and true for load-more.
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    if (isHomeVisible().not()) {
                        Logger.warn(TAG2, "Ignore onRefresh, cur user is not vaild!!!")
                        finishLoading(false)
                        return
                    }
                    handleRefresh(false)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if (isHomeVisible().not()) {
                        Logger.warn(TAG2, "Ignore loadMore, cur user is not vaild!!!")
                        finishLoading(isLoadMore = true)
                        return
                    }
                    Logger.debug(TAG2, "try loadMore")
                    handleRefresh(true)
                }
            })
        }

    }

    override fun onTabSelect() {
        super.onTabSelect()
        // Every time the tab is selected, the permission flow runs again.
        checkLocationPermission()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
