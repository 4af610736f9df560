/*
 * Holds the ME tab's LiveData and fills it from two RPC calls and the app config. refreshData asks
 * for the relation counts and the customer-service entrance, and onTabSelect reloads the dashboard
 * and guild items from config. The screen sets the show-index and tips values. onUserChanged
 * clears the previous user's values before asking again, and a day number kept in memory limits
 * the age-verify reminder to once a day.
 */
package com.dorvarex.girgir.personal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import auth.IdGenerator
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirVip
import com.girgir.proto.svc.revenue.nano.Revenue
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfRelationshipchain
import log.LogUtil
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The ME tab's data, shared by the fragment and its three panels (activity scoped): the relation
 * counts, the customer-service entrance, the personal tab config items, the show-index switch and
 * the age-verify reminder.
 */
class PersonalViewModel : ViewModel() {

    /**
     * The account periods of the wallet, in the order charge, revenue (gift), income, with the
     * answer's time, which is also the income threshold.
     */
    class AccountSummary<T>(
        private val chargeAccount: T?,
        private val revenueAccount: T?,
        private val incomeAccount: T?,
        private val time: Long
    ) {
        fun getChargeAccount(): T? = chargeAccount
        fun getRevenueAccount(): T? = revenueAccount
        /**
         * Same value as getRevenueAccount.
         */
        fun getGiftAccount(): T? = revenueAccount
        fun getIncomeAccount(): T? = incomeAccount
        fun getTime(): Long = time
        /**
         * Same value as getTime.
         */
        fun getThreshold(): Long = time
    }

    /**
     * Null after a user reset until the next answer arrives.
     */
    val relationStatisticsData = MutableLiveData<SpfRelationshipchain.QueryRelationshipStatisticsInfoResp?>()
    val dashboardLiveData = MutableLiveData<PersonTabConfig.JumpItem?>()
    val guildLiveData = MutableLiveData<PersonTabConfig.JumpItem?>()
    /** Whether the user shows in the index (home lists). */
    val taskDataLiveData = MutableLiveData<Boolean>()
    /**
     * Only answers with code 0 are posted here.
     */
    private val customerServiceLiveData = MutableLiveData<Revenue.QueryCustomerServiceResp>()
    private val showIndexTipsLiveData = MutableLiveData<Boolean>()
    private val vipNoticeLiveData = MutableLiveData<GirgirVip.UserVipClientNotice?>()

    /** The day (server days since epoch) the age-verify reminder was last shown. */
    private var ageVerifyShownDay = -1L

    fun getCustomerServiceLiveData(): LiveData<Revenue.QueryCustomerServiceResp> = customerServiceLiveData

    fun getShowIndexTipsLiveData(): MutableLiveData<Boolean> = showIndexTipsLiveData

    fun getVipNoticeLiveData(): MutableLiveData<GirgirVip.UserVipClientNotice?> = vipNoticeLiveData

    fun onTabSelect() {
        LogUtil.info(TAG, "onTabSelect")
        loadTabConfig()
    }

    /** Asks for the relation counts of the current user and the customer-service entrance. */
    fun refreshData() {
        val req = SpfRelationshipchain.QueryRelationshipStatisticsInfoReq()
        req.uid = IdGenerator.currentUid()
        // Both requests go out at once and answer independently; postValue lets the answers arrive
        // from any thread.
        send("spfRelationshipchain", "queryRelationshipStatisticsInfo", req,
            { SpfRelationshipchain.QueryRelationshipStatisticsInfoResp() }) { relationStatisticsData.postValue(it) }
        send("findYouRevenue", "queryCustomerService", Revenue.QueryCustomerServiceReq(),
            { Revenue.QueryCustomerServiceResp() }) { if (it.code == 0) customerServiceLiveData.postValue(it) }
    }

    fun refreshTips() {
        // Sets the same value again so observers are told once more; with no value yet, nothing
        // happens.
        showIndexTipsLiveData.value?.let { showIndexTipsLiveData.value = it }
    }

    fun onUserChanged() {
        // The reset comes first, so the old user's counts and VIP notice are gone before the new
        // answers arrive.
        resetForNewUser()
        refreshData()
    }

    fun resetForNewUser() {
        // Uses setValue, so it must run on the main thread; the customer-service, show-index and
        // tips values are kept.
        relationStatisticsData.value = null
        vipNoticeLiveData.value = null
        ageVerifyShownDay = -1L
    }

    fun updateShowIndex(show: Boolean) {
        taskDataLiveData.value = show
        // Hiding from the index turns the tips on; showing leaves them as they were.
        if (!show) showIndexTipsLiveData.value = true
    }

    fun updateIndexTipsState(show: Boolean) {
        showIndexTipsLiveData.value = show
    }

    /** Once a day at most. */
    fun shouldShowAgeVerify(): Boolean = ageVerifyShownDay != today()

    fun onAgeVerifyShown() {
        // Until today() changes, shouldShowAgeVerify answers false; the start value -1 matches no
        // day, so the first check is true.
        ageVerifyShownDay = today()
    }

    /**
     * Whole days since the epoch in UTC by the device clock: 1,728,000,000,000 ms gives day 20000.
     */
    private fun today(): Long = System.currentTimeMillis() / 86_400_000L

    private fun loadTabConfig() {
        // A missing config clears both items to null.
        val config = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        dashboardLiveData.value = config?.dashboardItem
        guildLiveData.value = config?.guildItem
    }

    private fun <R : MessageNano> send(server: String, function: String, req: MessageNano, factory: () -> R, onAnswer: (R) -> Unit) {
        val request = RpcRequest<MessageNano>()
        request.setServerName(server)
        request.setFunctionName(function)
        request.setReqParam(req)
        GirGirRpcService.sendRequest(request, object : GirGirRpcService.CallBack<R> {
            // Answers a new empty response from factory on each call.
            override fun get(): R = factory()

            override fun onMessageSuccess(response: ServiceResponse<R>) = onAnswer(response.rsp)

            // A failure is only logged; no LiveData changes, so screens keep their last values.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogUtil.info(TAG, "$function failed ${errorCode.code} ${errorCode.message}")
            }
        })
    }

    companion object {
        private const val TAG = "PersonalViewModel"
    }
}
