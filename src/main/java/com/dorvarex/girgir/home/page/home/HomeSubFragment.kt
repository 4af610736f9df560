/*
 * Base class for the home tab pages. It holds the refresh layout, view model and user adapter,
 * which subclasses assign, and it routes refresh and load-more calls to them. Every method that
 * uses them does nothing while they are null. observeUserInfo watches the current user. On each
 * update it refreshes when the list already has data or when the parent says a refresh is needed,
 * then forwards the update to the parent. Apart from isHomeVisible, which handles a null parent,
 * the parent methods cast parentFragment to HomeFragment directly, so this fragment must sit
 * inside a HomeFragment.
 */
package com.dorvarex.girgir.home.page.home

import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.profile.api.IUserService
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.axis.AxisCenter
import app.log.LogFacade

/**
 * 首页菜单页面TAB切换新增中转抽象类（主要用于封装修订updateUserInfo，处理首页刷新）
 */
abstract class HomeSubFragment<VM: HomeSubViewModel>: AbsBaseFragment(){

    /**
     * Assigned by the subclass; finishLoading does nothing until it is set.
     */
    protected var refreshLayout: SmartRefreshLayout? = null

    /**
     * Assigned by the subclass; handleRefresh does nothing until it is set.
     */
    protected var viewModel: VM? = null

    /**
     * Read by the user-info observer to decide whether a refresh is needed.
     */
    protected var userAdapter: HomeUserAdapter? = null

    private val emptyView by lazy(LazyThreadSafetyMode.NONE) {
        createEmptyView(ResourceUtil.getString(R.string.data_empty))
    }

    /**
     * 获取当前页面是否是首页页面
     * @return true：当前页面是首页页面，false：当前页面不是首页页面
     */
    protected fun isHomeVisible(): Boolean{
        // With no parent, the page is standalone and counts as visible.
        if (parentFragment == null){
            return true
        }
        return (parentFragment as HomeFragment).isHomeVisible()
    }


    /**
     * 结束刷新或加载更多
     * @param isLoadMore 是否为上拉加载
     */
    fun finishLoading(isLoadMore: Boolean) {
        // Only the indicator matching the operation is closed, so refresh and load-more stay
        // separate.
        if (isLoadMore) {
            refreshLayout?.finishLoadMore()
        } else {
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * 处理刷新
     * @param isLoadMore 是否为上拉加载
     */
    fun handleRefresh(isLoadMore: Boolean) {
        if (!isLoadMore) {
            viewModel?.refresh()
        } else {
            viewModel?.release()
        }
    }


    /**
     * 用户信息更新
     * @param newUserInfo 用户信息
     */
    protected fun onUserInfoUpdated(newUserInfo: GirgirUser.UserInfo){
        (parentFragment as HomeFragment).onUserInfoUpdated(newUserInfo)
    }


    /**
     * 是否用户信息更新时需要刷新
     * @param newUserInfo 用户信息
     */
    protected fun shouldRefreshOnUserInfo(newUserInfo: GirgirUser.UserInfo): Boolean {
        return (parentFragment as HomeFragment).shouldRefreshOnUserInfo(newUserInfo)
    }

    /**
     * 监听用户数据变化
     */
    override fun observeUserInfo() {
        super.observeUserInfo()
        AxisCenter.getService(IUserService::class.java)?.observeCurrentUserInfo(this, Observer {
            it?.apply {
                // True when an adapter exists and has data. A null adapter gives null, not false,
                // so the decision then rests on the parent alone.
                if (userAdapter?.isDataEmpty() == false || shouldRefreshOnUserInfo(it)) {
                    LogFacade.info(TAG, "user info changed.")
                    handleRefresh(false)
                }
                // Forwarded on every non-null update, whether or not a refresh happened.
                onUserInfoUpdated(it)
            }
        })
    }

    /**
     * 创建空状态视图
     * @param emptyText 提示文本
     * @return [EmptyListRetryContent]
     */
    fun createEmptyView(emptyText: String): EmptyListRetryContent {
        // requireContext throws if the fragment is not attached, so this must be called while
        // attached.
        return EmptyListRetryContent(requireContext(), null, 0).apply {
            setIconMarginTop(BooleanUtil.dp(150))
            showEmptyWithoutBtn(emptyText, "", R.drawable.ic_no_find_people)
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG = "HomeSubFragment"
    }

}
