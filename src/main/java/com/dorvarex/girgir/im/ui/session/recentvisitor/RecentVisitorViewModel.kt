/*
 * Loads pages of recent visitors from ChatRepository, turns them into adapter rows and publishes
 * each outcome through resultLiveData. updateVipStatus sets isVip and the preview count from the
 * user's vipLevelInfo, gender and userType and from remote config. Until it is called, isVip is
 * false and one preview is allowed. postResult then decides for each row whether a visitor appears
 * as a VisitorItem or a LockedVisitorItem. The page counter is shared by refresh and load-more and
 * advances only after a successful response.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import androidx.lifecycle.ViewModel
import log.LogUtil
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.RecentVisitorVipSwitchData
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class RecentVisitorViewModel: ViewModel() {
    /**
     * Gets one result per loadData call; data is null when the network check fails or the
     * repository returns null.
     */
    val resultLiveData = SafeLiveData<LoadDataResult>()
    /**
     * Next page to request: reset to 1 on refresh and incremented only after a non-null response.
     */
    private var page = 1
    var isVip = false
        private set
    //非VIP状态下可预览的访客数量
    var noVipPreviewSum = 1
        /**
         * Keeps its default of 1 until updateVipStatus replaces it with a config-derived value.
         */
        private set

    /**
     * isNoMore is true when the fetched page held no visitors, and the view uses it to stop
     * paging.
     */
    data class LoadDataResult(var isSuccess:Boolean = true, var isLoadMore:Boolean = false, var isNoMore:Boolean = false, val data: List<MultiItemEntity>?)

    fun loadData(isLoadMore: Boolean) {
        val context = AppContextHolder.getAppContext()
        /**
         * Without a network, no request is made and page is left unchanged, so a later retry asks
         * for the same page.
         */
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.network_error)
            resultLiveData.setValue(LoadDataResult(false, isLoadMore, false, null))
            return
        }
        if (!isLoadMore) {
            page = 1
        }
        ChatRepository.getRecentVisitors(page) { result ->
            if (result != null) {
                val data: List<GirgirUser.UserVisitor> = result.userVisitors.toList()
                postResult(true, isLoadMore, isResultEmpty(data), data, result.totalNum,0)
                page++
            } else {
                // A null result is treated as a failed load, with no rows, and the page is not
                // advanced.
                postResult(false, isLoadMore, false)
            }
        }
    }


    /**
     * 更新用户VIP信息
     */
    fun updateVipStatus(userInfo: GirgirUser.UserInfo) {
        // The preview count is refreshed first so that the reload below, and later loads, lock
        // rows with the new limit.
        noVipPreviewSum = getPreviewSum(userInfo)
        val isCurVip = isVipUser(userInfo)
        //vip 用户切换身份刷新列表
        if (isCurVip != isVip) {
            loadData(false)
        }
        this.isVip = isCurVip

        LogUtil.LogFacade.info(TAG, "recent visitor status noVipPreviewSum:$noVipPreviewSum isVip:$isVip userInfo:${userInfo.userType}")
    }

    private fun postResult(isSuccess:Boolean, isLoadMore: Boolean, isNoMore: Boolean,items: List<GirgirUser.UserVisitor>? = null, totalNum:Int = 0, blurCount:Int = 0) {

        val list = mutableListOf<MultiItemEntity>()

        items?.let {
            if (isVip) {
                it.forEach { item ->
                    list.add(VisitorItem(item))
                }
            } else {
                for (i in it.indices) {
                    // Only the first page unlocks rows, and only up to noVipPreviewSum. For
                    // example, with a limit of 3, a first page of 5 gives 3 VisitorItem and 2
                    // LockedVisitorItem rows, and every load-more row is locked.
                    if (i < noVipPreviewSum && !isLoadMore) {
                        list.add(VisitorItem(it[i]))
                    } else {
                        list.add(LockedVisitorItem(it[i]))
                    }
                }
            }
        }

        resultLiveData.setValue(LoadDataResult(isSuccess, isLoadMore, isNoMore, list))
    }


    //判断是否是vip用户
    private fun isVipUser(userInfo: GirgirUser.UserInfo):Boolean {
        // Any vipLevelInfo makes the user VIP, whatever the gender or switch.
        if (userInfo.vipLevelInfo != null) return true

        val value = AppConfigV2.getValue(AppConfigKey.RECENT_VISITOR_VIP_SWITCH, RecentVisitorVipSwitchData::class.java)
        //男性用户
        if (userInfo.gender == 1 ) return false
        //付费女性用户按开关判断
        if (userInfo.userType in arrayOf(4, 1) && (value?.recent_visitor_switch ?: 2) < 3) return true
        //普通女性用户按开关判断
        if (userInfo.userType !in arrayOf(4, 1) && (value?.recent_visitor_switch ?: 2) < 2) return true
        return false
    }


    /**
     * 非VIP状态下可预览的访客数量
     */
    private fun getPreviewSum(userInfo: GirgirUser.UserInfo):Int {
        val config = AppConfigV2.getValue(AppConfigKey.RECENT_VISITOR_VIP_SWITCH, RecentVisitorVipSwitchData::class.java)
        // Gender is checked first, so a gender-1 user of type 4 gets man_preview_sum. The
        // fallbacks when config is missing are 1, 3 and 1.
        return when {
            userInfo.gender == 1 -> {
                config?.man_preview_sum ?: 1
            }

            userInfo.userType in arrayOf(4, 1) -> {
                config?.pay_preview_sum ?: 3
            }

            else -> {
                config?.woman_preview_sum ?: 1
            }
        }
    }

    private fun isResultEmpty(result: List<GirgirUser.UserVisitor>): Boolean {
        return result.size <= 0
    }

    companion object {
        private const val TAG = "RecentVisitorViewModel"
    }
}
