/*
 * Shows the current user's recent visitors in a pull-to-refresh list and pushes non-VIP users
 * toward a VIP purchase. setupViews binds to an activity-scoped RecentVisitorViewModel, whose
 * resultLiveData feeds handleVisitorList. That method merges each page into RecentVisitorAdapter
 * and then lets updateEmptyState choose between the list and an empty view, using the item count
 * and the view model's isVip flag. Pages are requested on resume and on refresh or load-more
 * gestures. Until setupViews runs, viewModel is null and every loadData call is skipped. Bus
 * events from the binder can reload the list, redraw one row or show a VIP dialog.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import auth.UserSession
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.event.InvisibleEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import tv.athena.annotation.MessageBinding
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils
import userinfo.UserInfoUpdateEvent

class RecentVisitorFragment : AbsBaseFragment() {

    companion object {
        private const val TAG = "RecentVisitorFragment"
    }

    /**
     * Lives on the fragment rather than the view, so the banned tips appear only on the first
     * initViews; a recreated view keeps them hidden.
     */
    private var bannedTipsShown = false

    /**
     * Scoped to the hosting activity, so it outlives this fragment's view and is shared by any
     * fragment of that activity that asks for the same class.
     */
    private var viewModel: RecentVisitorViewModel? = null

    private var adapter: RecentVisitorAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getRootViewLayoutResId2(): Int {
        return R.layout.personal_activity_recent_visitor
    }

    override fun getTags(): String {
        return TAG
    }

    override fun setupViews() {
        viewModel = ViewModelProvider(requireActivity()).get(RecentVisitorViewModel::class.java)
        viewModel?.resultLiveData?.observe(this) {
            handleVisitorList(it)
        }
        // Each change to the current user is passed on so the view model can recompute isVip,
        // which updateEmptyState reads.
        ServiceHub.AxisServices.getService(IUserService::class.java)?.observeCurrentUserInfo(this) {
            onCurrentUserInfoChanged(it)
        }
    }

    override fun initViews(bundle: Bundle?) {
        // Falls back to 0 when the user service or user info is unavailable.
        val gender = ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 0

        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0004", "${gender}", "1")
        requireView().findViewById<TextView>(R.id.tv_recent_visitor_check).setOnClickListener { onCheckClick(it) }
        requireView().findViewById<View>(R.id.ll_empty).findViewById<TextView>(R.id.tv_become_vip)
            .setOnClickListener { onBecomeVipClick(it) }
        // Starts empty; rows arrive only through handleVisitorList.
        adapter = RecentVisitorAdapter(null).apply {
            setOnViewClickListener(object : RecentVisitorAdapter.OnViewClickListener {
                override fun onHeadClick(user: GirgirUser.UserInfo) {
                    // Without a network the user gets a toast and no navigation happens;
                    // onItemClick and buyVip use the same guard.
                    if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                        ToastUtils.showToastRes(R.string.network_error)
                        return
                    }
                    ServiceHub.AxisServices.getService(IUserService::class.java)?.toProfileByUserInfo(user, "8")
                }

                override fun onItemClick(user: GirgirUser.UserInfo) {
                    if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                        ToastUtils.showToastRes(R.string.network_error)
                        return
                    }
                    val imService = ServiceHub.AxisServices.getService(IIMChatService::class.java)
                    imService?.toChat(requireContext(), user.uid, ChatFrom.RECENT_VISITORS)
                }

                // Starts the same purchase as onCheckClick, but the report sends "0" where
                // onCheckClick sends "1".
                override fun onUserGroupClick() {
                    buyVip()
                    ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("56003", "0001", "0")
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        // A pull-down refresh asks for the first page with loadData(false), and load-more asks for
        // the next page with loadData(true). Both answers come back through resultLiveData.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    viewModel?.loadData(false)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    viewModel?.loadData(true)
                }

            })
        // The empty view and the list both stay hidden until the first result decides which one to
        // show.
        requireView().findViewById<View>(R.id.ll_empty).isVisible = false
        requireView().findViewById<RecyclerView>(R.id.recycleView).isVisible = false

        requireView().findViewById<TextView>(R.id.tv_banned_tips).isVisible = !bannedTipsShown
        bannedTipsShown = true
    }

    private fun onCurrentUserInfoChanged(userInfo: GirgirUser.UserInfo?) {
        userInfo?.let {
            viewModel?.updateVipStatus(it)
        }
    }

    /**
     * Refresh and load-more results share this path. A failed load keeps the current rows and only
     * ends the spinner with a failure flag.
     */
    private fun handleVisitorList(result: RecentVisitorViewModel.LoadDataResult?) {
        //影藏  加载动画
        if (result == null) {
            return
        }

        val data = result.data

        when {
            result.isLoadMore -> {
                // A successful page with null data appends nothing.
                if (result.isSuccess && data != null) {
                    adapter?.addData(data)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(result.isSuccess)
            }
            else -> {
                if (result.isSuccess) {
                    // A successful refresh replaces the rows with whatever data holds, even null.
                    adapter?.setNewData(data)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(result.isSuccess)
            }
        }
        // Uses the adapter's count after the merge, so a failed refresh over existing rows still
        // shows the list.
        updateEmptyState(adapter?.itemCount ?: 0)
        // resetNoMoreData re-enables load-more after a refresh, once an earlier page had marked
        // the end.
        if (result.isNoMore) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
        }
    }

    private fun onCheckClick(view: View) {
        buyVip()
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("56003", "0001", "1")
    }

    /**
     * 列表为空时影藏列表，显示成为超级会员控件
     */
    private fun updateEmptyState(userSize: Int) {
        val isVip = viewModel?.isVip == true
        // For example, a non-VIP user with 0 items sees the empty view with its become-VIP button,
        // and the check frame is hidden. A VIP user with 5 items sees the list, and the check
        // frame is hidden as well.
        val becomeVipShow = if (isVip) View.GONE else View.VISIBLE
        if (userSize == 0) {
            requireView().findViewById<View>(R.id.ll_empty).findViewById<TextView>(R.id.tv_become_vip).isVisible = becomeVipShow == View.VISIBLE //影藏列表，显示成为超级会员控件
            requireView().findViewById<View>(R.id.ll_empty).isVisible = true
            requireView().findViewById<RecyclerView>(R.id.recycleView).isVisible = false
            requireView().findViewById<FrameLayout>(R.id.fl_recent_visitor_check).isVisible = false //影藏check View
        } else {
            requireView().findViewById<View>(R.id.ll_empty).isVisible = false
            requireView().findViewById<RecyclerView>(R.id.recycleView).isVisible = true
            requireView().findViewById<FrameLayout>(R.id.fl_recent_visitor_check).isVisible =
                becomeVipShow == View.VISIBLE //显示列表，非会员显示check View
        }
    }

    /**
     * Only a success gives feedback, a toast; a failure is just logged, and status and start
     * callbacks are ignored.
     */
    private fun buyVip() {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        ServiceHub.AxisServices.getService(IPayDiffService::class.java)?.let {
            it.pay(requireActivity(), ChargeSource.ROOM_CHARGE, "1", object :
                IPayCallback<String> {
                override fun onPayStatus(
                    status: PurchaseStatus,
                    callBackBean: PayCallBackBean?
                ) {
                }

                override fun onSuccess(s: String?, payCallBackBean: PayCallBackBean?) {
                    LogUtil.errorMessage(TAG, "success: $s")
                    ToastUtils.showShortToast(AppContextHolder.getAppContext().getString(R.string.revenue_buyvip_success))
                }

                override fun onPayStart() {

                }

                override fun onFail(code: Int, reason: String?, payCallBackBean: PayCallBackBean?) {
                    LogUtil.errorMessage(TAG, "fail: code=$code, reason=$reason")
                }
            }, extra = IPayDiffService.defaultExtra())
        }
    }

    @MessageBinding
    fun onVipChangeEvent(event: VipChangeEvent) {
        // Bus events can arrive while the fragment is detached, and requireActivity would then
        // throw IllegalStateException, so both guards return early.
        if (!isAdded) {
            LogUtil.info(TAG, "onVipChangeEvent !isAdded return")
            return
        }
        if (requireActivity().isFinishing) {
            LogUtil.info(TAG, "onVipChangeEvent isFinishing return")
            return
        }
        // The dialog is shown for every event that carries a level. The downgrade tip is set only
        // when the new level is NORMAL and the previous one was SENIOR; otherwise the dialog keeps
        // its default text.
        event.vipLevelInfo?.let {
            val dialog = VipPaySuccessDialog()
            if (UserVipLevel.NORMAL.level == it.vipLevel) {
                event.previousVipLevelInfo?.let { preVipLevelInfo ->
                    if (UserVipLevel.SENIOR.level == preVipLevelInfo.vipLevel) {
                        LogUtil.info(TAG, "senior vip downgrade to normal vip")
                        dialog.setTipText(ResourceUtil.getString(R.string.chat_vip_downgrade_tips))
                    }
                }
            }
            dialog.show(requireActivity())
        }
    }

    @MessageBinding
    fun handlerInvisibleEvent(event: InvisibleEvent) {
        // Matches only type-0 rows whose visitor uid is positive and equals invisibleUid. A
        // missing uid counts as 0, so an invisibleUid of 0 matches nothing. The result is -1 when
        // the adapter is null or no row matches.
        val value = adapter?.data?.indexOfFirst {
            it.itemType == 0 &&
                    ((it as? VisitorItem)?.visitor?.userInfo?.uid ?: 0) > 0 && ((it as? VisitorItem)?.visitor?.userInfo?.uid
                ?: 0) == event.invisibleUid
        } ?: -1
        if (value < 0) {
            return
        }

        // The payload 1 asks the adapter for a partial rebind of that single row instead of a full
        // reload.
        adapter?.notifyItemChanged(
            value,
            1
        )
    }

    @MessageBinding
    fun onUserInfoUpdateEvent(event: UserInfoUpdateEvent) {
        LogUtil.info(TAG, "onUserInfoUpdateEvent  " + event.uid)
        // The current user's own updates are ignored here. For any other uid, the first page is
        // reloaded only when that user is among the loaded visitors.
        if (event.uid != UserSession.getCurrentUid()) {
            val value = adapter?.data?.firstOrNull() {
                it is VisitorItem && it.visitor?.userInfo?.uid == event.uid
            }
            value ?: return
            viewModel?.loadData(false)
        }
    }

    private fun onBecomeVipClick(view: View) {
        buyVip()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.info(TAG, "onResume")
        // Reloads the first page every time the fragment resumes, for example after returning from
        // a profile, a chat or a purchase.
        viewModel?.loadData(false)
    }

}
