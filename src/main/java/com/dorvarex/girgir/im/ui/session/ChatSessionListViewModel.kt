/*
 * Backs the IM session list screen: it builds Paging flows over IMDataRepository for the full and
 * intimate session lists and publishes them, together with server-fetched side data (banners, ads,
 * tips, visitors, group and customer-service entries), through SafeLiveData fields. Push unicasts
 * and login/logout events arrive through the Sly registration made in init and removed in
 * onCleared. The intimate list is cached in intimateSessionPagingData and re-emitted through
 * filterEnabled, so toggling the filter needs no new query. Set the ordering flag with
 * switchIsOrderByIntimate before the list getters, because their PagingSource factories read it.
 * Several fetches are throttled by timestamps held in fields or persistent storage.
 */
package com.dorvarex.girgir.im.ui.session

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.relation.nano.Guard
import com.girgir.proto.svc.implay.nano.Implay
import com.dorvarex.girgir.event.LocalLogoutMessage
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.kv.VLSharedPreKVStore
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.data.entity.VipGuideConfig
import com.dorvarex.girgir.im.impl.VipGuideRepository
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.dialog.SpecialFateDialog
import com.dorvarex.girgir.im.ui.session.config.TimeoutSessionConfig
import com.dorvarex.girgir.im.ui.session.data.IMBannerData
import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import com.dorvarex.girgir.im.ui.session.data.VisitRecordData
import com.dorvarex.girgir.im.ui.session.holder.SessionAdItemHolder
import com.dorvarex.girgir.im.ui.unresponsechecktimer.IMTabConfig
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.norvino.zenlara.api.IGroupChatConfigureService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder
import tv.athena.util.PrefsHolder
import family.FamilySession
import sessionentry.CustomerServiceData
import sessionentry.GroupChatEnter
import push.PushMessage
import loginevent.LoginSuccessEvent
import loginevent.LogoutEvent
import storage.AppStorage
import logger.LoggerAssist
import app.crash.TryCatchUtils
import servicehub.ServiceHub
import account.UserSession
import vip.checkVip

/**
 * 会话列表viewModel
 */
class ChatSessionListViewModel : ViewModel() {
    companion object {
        private const val TAG = "ChatSessionListViewModel"
    }

    /**
     * Set only when a masked-user response arrives. checkMaskedUserInfo ignores calls within 60 s
     * of it (1 s in debug builds). _postMaskedUserInfo also persists it when the response has
     * content.
     */
    var lastMaskedUserCheckTime = 0L

    /**
     * Set to true on the first checkDeleteSession call and never reset here, so the cleanup runs
     * at most once per instance, even when the config was missing.
     */
    private var deleteCheckRunning = false

    //亲密会话列表Job
    var intimateListJob: Job? = null

    /**
     * Throttle stamp for syncIntimateSessionUserLoginStatus; onLogoutEvent resets it to 0 so the
     * first sync after a new login is not blocked.
     */
    private var lastIntimateStatusSyncTime = 0L

    /**
     * 亲密会话列表分页数据
     */
    private var intimateSessionPagingData: PagingData<SessionWithUsers>? = null

    /**
     * Starts at 0, so the first non-immediate querySessionItemAd call passes, because delta then
     * equals the current epoch time.
     */
    private var lastAdFetchTime = 0L //最后一次拉取广告的时间

    // 按亲密度排序
    //true:按照亲密度排序 false:最近聊天时间排序
    var isOrderByIntimate = false
        /**
         * Changed only by switchIsOrderByIntimate; the PagingSource factories read it each time
         * they create a source.
         */
        private set

    /**
     * Copied into every SessionAdData when an ad result is posted, so it must be set before
     * querySessionItemAd runs.
     */
    var sessionFlipped: Boolean = false

    /**
     * 是否过滤亲密会话列表
     */
    private var filterEnabled = false

    /**
     * Cancelled before every relaunch so only one collector writes sessionListLiveData.
     */
    private var sessionListJob: Job? = null //会话列表Job

    /**
     * Loaded lazily in checkVipTopSession and never reloaded once non-null.
     * showSessionTopTipsDialog reads its per-day limit.
     */
    private var vipGuideConfig: VipGuideConfig? = null

    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    private val adFetchInterval = 5 * 60 * 1000L //拉取间隔时间，5分钟

    val unreadCountLiveData = SafeLiveData<Long>()

    val sessionListLiveData = SafeLiveData<PagingData<SessionWithUsers>>()

    //banner数据
    val bannerLiveData = SafeLiveData<IMBannerData>()

    //最近访客数据
    val visitRecordLiveData = SafeLiveData(VisitRecordData("", 0, emptyArray()))

    //群聊入口信息
    val groupChatEnterLiveData = SafeLiveData(GroupChatEnter(false))

    //未及时回复数据
    private var unresponseData: UnresponseData = UnresponseData(false)

    //亲密会话列表（按需过滤）数据
    val filteredSessionListLiveData = SafeLiveData<PagingData<SessionWithUsers>>()

    /**
     * Filled by queryUserLoginStatus with the User objects whose status it updated, keyed by uid;
     * a later result for the same uid overwrites the earlier one.
     */
    private val userCache = mutableMapOf<Long, User>()

    // 只显示未读的消息
    val unreadOnlyLiveData = SafeLiveData(false)

    //Session页广告拉取结果
    val sessionAdLiveData = SafeLiveData<SessionAdItemHolder.Companion.SessionAdData>()

    //过滤时保留的用户状态
    val allowedUserStatuses = arrayOf(0, 2)

    /**
     * Seeded in init from storage. Because switchIsOrderByIntimate ORs its argument with this
     * value, while it holds true the ordering flag cannot be switched back to false.
     */
    val orderByIntimateLiveData = SafeLiveData(false)

    //亲密会话数量
    val intimateUserCountLiveData = SafeLiveData<Int>()

    //屏蔽用户信息LiveData
    val maskedUserInfoLiveData = SafeLiveData<GirgirLiveplay.CheckMaskedUserInfoResp>()

    //高潜能会话入口
    val highPotentialEntranceLiveData = SafeLiveData<Boolean>()

    /**
     * VIP置顶引导弹窗显示信息
     */
    val vipTopGuideLiveData = SafeLiveData<VipGuideRepository.VipSessionTopGuideInfo>()

    //客服会话数据
    val customerServiceLiveData = SafeLiveData<CustomerServiceData>()

    //im_tab_tips
    val imTabTipLiveData = SafeLiveData<Implay.GetImTabTipResp>()

    val sessionFlagLiveData = SafeLiveData<Boolean>()

    val tipVisibleLiveData = SafeLiveData<Boolean>()

    //kv存储
    private val shared by lazy {
        // Created on first access, which is in getImTabTip.
        VLSharedPreKVStore.sharedKvStore()
    }

    /**
     * Runs before the fields declared below it are initialised, because Kotlin initialises
     * properties and init blocks in textual order.
     */
    init {
        Sly.registerMessage(this)
        // When there is no store the value is null, which switchIsOrderByIntimate treats like
        // false through its == true check.
        orderByIntimateLiveData.value =
            AppStorage.getStore()?.getBoolean("isOrderByIntimate", false)
    }

    /**
     * 专属缘分数据列表
     */
    private val specialFateUidList = ArrayList<Long>()

    /**
     * Lets showSpecialFateDialogNeed be called from the push-handling thread while the dialog is
     * still built on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Page budgets and 1-based next pages for the two guard-rank directions. syncGuardRelation
     * resets them, and syncGuardRelationInner consumes them.
     */
    var guardMeRemaining = 3
    private var guardMePage = 1
    var meGuardRemaining = 3
    private var meGuardPage = 1

    /**
     * Stops Sly from delivering push and login messages to a cleared instance.
     */
    override fun onCleared() {
        super.onCleared()
        Sly.unRegisterMessage(this)
    }

    /**
     * 刷新消息
     */
    @MessageBinding(scheduler = 0)
    fun onServiceUnicast(event: PushMessage) {
        //亲密度更新推送
        if (event.service == "girgirNotice" && event.method == "updateUserIntimacyUnicast") {
            try {
                val rsp = GirgirNotice.UpdateUserIntimacyUnicast.parseFrom(event.payload)
                LoggerAssist.i(TAG, "updateUserIntimacyUnicast,rsp:$rsp")
                // For each entry, writes its hotRank against the pair (intimacy.uid, entry uid) on
                // the IO dispatcher.
                rsp?.userIntimacy?.let { intimacy ->
                    viewModelScope.launch(Dispatchers.IO) {
                        //刷新对应的亲密度热榜会话存库
                        intimacy.intimateUserInfos.forEach {
                            IMDataRepository.updateSessionIntimateHot(intimacy.uid, it.uid, it.hotRank)
                        }
                    }
                }
            } catch (e: Exception) {
                LoggerAssist.e(TAG, "parse RecentVisitorUnicast fail", e)
            }
        }
        //更新专属缘分
        if (event.service == "girgirNotice" && event.method == "excellentRecommendUniCast") {
            try {
                val rsp = GirgirNotice.ExcellentRecommendUniCast.parseFrom(event.payload)
                LoggerAssist.i("ChatBusinessViewModel", "excellentRecommendUniCast $rsp")
                if (rsp != null) {
                    // The uid is queued even when no dialog opens now. It waits for a later
                    // showSpecialFateDialogNeed call or is dropped on logout.
                    specialFateUidList.add(rsp.uid)
                    val topActivity = AppManager.getTopActivity()
                    if (topActivity != null) {
                        val homeService =
                            ServiceHub.AxisServices.getService(IHomeService::class.java)
                        // The dialog is shown only while the top activity is the home service's
                        // main activity.
                        if (homeService?.isMainActivityClass(topActivity) == true) {
                            showSpecialFateDialogNeed(topActivity)
                        }
                    }
                }
            } catch (e: Exception) {
                LoggerAssist.e(TAG, "parse excellentRecommendUniCast fail", e)
            }
        }
        //更新守护关系
        if (event.service == "findYouRelation" && event.method == "guardStatusUpdateUnicast") {
            try {
                val rsp = Guard.GuardStatusUpdateUnicast.parseFrom(event.payload)
                if (rsp != null) {
                    LoggerAssist.i("ChatBusinessViewModel", "guardStatusUpdateUnicast $rsp")
                    // Entries equal to the current uid are dropped, so only the other party's uid
                    // is kept.
                    val uids = listOf(rsp.targetUid, rsp.uid).filter {
                        it != UserSession.getUid()
                    }
                    // Example: with current uid 5, uid 5 and targetUid 9, only [9] is marked. If
                    // neither uid matches, both are marked.
                    IMDataRepository.upDataGuardStatus(uids, true)
                }
            } catch (e: Exception) {
                LoggerAssist.e(TAG, "parse guardStatusUpdateUnicast fail", e)
            }
        }

        if (event.service == "findYouImPlay" && event.method == "familyEntranceRefreshUnicast") {
            // A family entrance refresh just refetches the group chat entry state.
            initGroupChatEnter()
        }
    }

    //获取会话
    suspend fun getLatestSession(): Session? {
        // Gender 0 (treated as female elsewhere in this class) reads the latest session that
        // received a reply. Any other gender, or missing user info, takes the plain latest-session
        // query.
        return if (ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0) {
            IMDataRepository.getLastestRecieveReplySessionByUnReadOnly(false)
        } else {
            IMDataRepository.getLastestSessionByUnReadOnly(false)
        }
    }

    //清除最近访客数据
    fun clearRecentVisitorsTips() {
        LoggerAssist.i(TAG, "clearRecentVisitorsTips")
        val imService = ServiceHub.AxisServices.getService(IIMChatService::class.java)
        imService?.clearRecentVisitors()
        // After clearing, page 1 of recent visitors is requested again with no callback.
        ChatRepository.getRecentVisitors(1, null)
    }

    /**
     * 查询指定用户登录状态，每次最多查询20个
     */
    private fun queryUserLoginStatus(userList: List<User>) {
        // Only the first 20 users are sent, and no further pages are requested; e.g. 35 users →
        // the first 20 are queried and the other 15 are left as they are.
        LoggerAssist.i(TAG, "queryUserLoginStatus 分页查询${userList.size}")
        var sourceList = if (userList.size > 20) {
            userList.subList(0, 20)
        } else {
            if (userList.isEmpty()) {
                return
            }
            userList
        }
        ChatRepository.queryUserLoginStatus(
            sourceList.map {
                it.uid
            }.toLongArray()
        ) { users ->
            users.forEach { (uid, userStatus) ->
                val modifiedUser = sourceList.find { user -> user.uid == uid }
                if (modifiedUser != null) {
                    modifiedUser.userStatus = userStatus
                    userCache[modifiedUser.uid] = modifiedUser
                }
            }
            LoggerAssist.i(TAG, "updateUsers notifyDataSetChanged")
        }
    }

    fun switchUnReadOnly(session: Session? = null) {
        // Toggles from false by default. If the value were null, not() would keep it null.
        unreadOnlyLiveData.value = unreadOnlyLiveData.value?.not()
        LoggerAssist.i(TAG, "switchUnReadOnly ${unreadOnlyLiveData.value}")
    }

    /**
     * 分页同步守护关系
     */
    private fun syncGuardRelationInner() {
        if (guardMeRemaining > 0) {
            ChatRepository.queryGuardRankList(
                IIMChatService.GuardRank.GUARDME,
                guardMePage,
                40
            ) { isSuccess, guards, _, _ ->
                if (isSuccess) {
                    if (guards.isNotEmpty()) {
                        mutableListOf<Long>().apply {
                            guards.forEach {
                                this.add(it.uid)
                            }
                            IMDataRepository.upDataGuardStatus(this, true)
                        }
                    } else {
                        guardMeRemaining = 0
                    }
                    syncGuardRelationInner()
                }
            }
            // The budget and page are advanced right after the request is issued, so the recursive
            // call from the callback asks for the next page.
            guardMeRemaining--
            guardMePage++
        } else if (meGuardRemaining > 0) {
            ChatRepository.queryGuardRankList(
                IIMChatService.GuardRank.MEGUARD,
                meGuardPage,
                40
            ) { isSuccess, guards, _, _ ->
                if (isSuccess) {
                    if (guards.isNotEmpty()) {
                        mutableListOf<Long>().apply {
                            guards.forEach {
                                this.add(it.uid)
                            }
                            IMDataRepository.upDataGuardStatus(this, true)
                        }
                    } else {
                        meGuardRemaining = 0
                    }
                    syncGuardRelationInner()
                }
            }
            meGuardRemaining--
            meGuardPage++
        }
        // Also logged when both budgets are used up and no request is sent.
        LoggerAssist.i(TAG, "start syncGuardRelationInner")
    }

    /**
     * 获取需要输出的未及时回复数据
     */
    fun refreshUnresponseData(): UnresponseData {
        val isFemale =
            ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0
        // Replaced on every call, so the gender is re-read each time.
        unresponseData = UnresponseData(isFemale)
        return unresponseData
    }

    /**
     * 一键已读
     */
    fun markAllRead(function: (() -> Unit)?) {
        LoggerAssist.i(TAG, "markAllRead")
        viewModelScope.launch(Dispatchers.IO) {
            IMDataRepository.markAllRead()
            // The callback runs on the IO dispatcher, not the main thread.
            function?.invoke()
        }
    }

    /**
     * 重置分页并开始同步守护关系
     */
    fun syncGuardRelation() {
        guardMePage = 1
        meGuardPage = 1
        val isMale =
            ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 1
        // Gender 1 allows up to 5 GUARDME pages (200 uids) and 1 MEGUARD page. Any other gender,
        // including missing user info, gets the reverse.
        if (isMale) {
            guardMeRemaining = 5
            meGuardRemaining = 1
        } else {
            guardMeRemaining = 1
            meGuardRemaining = 5
        }
        LoggerAssist.i(TAG, "start syncGuardRelation")
        syncGuardRelationInner()
    }

    /**
     * vip置顶功能：查询是否需要显示置顶引导
     */
    fun checkVipTopSession() {
        LoggerAssist.i(TAG, "checkVipTopSession")
        if (vipGuideConfig == null) {
            vipGuideConfig = AppConfigV2.getValue(AppConfigKey.VIP_GUIDE_CONFIG, VipGuideConfig::class.java)
        }
        if (checkVip(UserVipLevel.SENIOR)) {
            return
        }

        if (vipGuideConfig?.session_top_guide_enable != true) {
            return
        }
        val info = VipGuideRepository.getSessionTopGuideInfo() ?: return
        val targetUid = info.targetUid
        val intimacyValue = info.intimacyValue

        if (targetUid == 0L) {
            return
        }

        LoggerAssist.i(TAG, "checkVipTopSession intimacyValue:$intimacyValue")
        if (intimacyValue < (vipGuideConfig?.session_top_guide_intimacy ?: 20)) {
            return
        }

        // Marked shown before the daily limit in showSessionTopTipsDialog is checked and before
        // the user info loads.
        VipGuideRepository.markGuideShown()
        LoggerAssist.i(
            TAG,
            "checkVipTopSession targetUid:$targetUid intimacyValue:$intimacyValue"
        )
        viewModelScope.launch(Dispatchers.IO) {
            ServiceHub.AxisServices.getService(IUserService::class.java)?.getUserInfo(
                targetUid,
                object : IDataCallback<GirgirUser.UserInfo> {
                    // The loaded user info is not passed on; only a successful load goes on to the
                    // dialog.
                    override fun onDataLoaded(userInfo: GirgirUser.UserInfo) {
                        showSessionTopTipsDialog(info)
                    }

                    override fun onDataNotAvailable(code: Int, msg: String) {}
                }
            )
        }
    }

    /**
     * 置顶引导弹窗：每天首次必弹，之后按配置的每日次数限制
     */
    private fun showSessionTopTipsDialog(info: VipGuideRepository.VipSessionTopGuideInfo) {
        // Both prefs keys include the uid, so each account has its own daily count. The first call
        // on a new day stores now and a count of 1 and shows the guide. On the same day it shows
        // again while the count is below the configured daily value, e.g. a limit of 3 gives shows
        // at counts 1, 2 and 3, then stops. The -1 fallback blocks every same-day show.
        val dateKey = String.format("MSG_SESSION_TOP_GUIDE_SHOW_DATETIME_%s", UserSession.getUid().toString())
        val lastShowTime = PrefsHolder.getCommonPref().getLong(dateKey, 0L)
        val now = System.currentTimeMillis()
        val isSameDay = TimeUtils.isSameDay(lastShowTime, now)
        val timeKey = String.format("MSG_SESSION_TOP_GUIDE_SHOW_TIME_%s", UserSession.getUid().toString())
        LoggerAssist.i(TAG, "checkVipTopSession isSameDay:$isSameDay")
        if (!isSameDay) {
            PrefsHolder.getCommonPref().putLong(dateKey, now)
            PrefsHolder.getCommonPref().putLong(timeKey, 1L)
            LoggerAssist.i(TAG, "checkVipTopSession showTipsDialog")
            // Posted on Main because this runs from the user-info callback.
            viewModelScope.launch(Dispatchers.Main) {
                vipTopGuideLiveData.value = info
            }
        } else {
            val showTime = PrefsHolder.getCommonPref().getLong(timeKey, 0L)
            LoggerAssist.i(TAG, "checkVipTopSession showTime:$showTime")
            if (showTime < (vipGuideConfig?.session_top_guide_show_time_per_day ?: -1)) {
                LoggerAssist.i(TAG, "checkVipTopSession showTipsDialog")
                PrefsHolder.getCommonPref().putLong(timeKey, showTime + 1L)
                viewModelScope.launch(Dispatchers.Main) {
                    vipTopGuideLiveData.value = info
                }
            }
        }
    }

    fun getBannerItemData(): SafeLiveData<IMBannerData> {
        // The LiveData is returned at once; the banner value arrives later, when the callback
        // runs.
        ChatRepository.getBannerList(3) { bannerList ->
            bannerLiveData.value = IMBannerData(bannerList)
        }
        return bannerLiveData
    }

    /**
     * 获取分页会话列表数据
     */
    fun getSessionListData() {
        sessionListJob?.cancel()
        // Publishes on viewModelScope's main dispatcher, while paging queries run on IO.
        sessionListJob = viewModelScope.launch {
            LoggerAssist.i(TAG, "getIntimateSessionListData start $isOrderByIntimate")
            Pager(
                PagingConfig(
                    pageSize = AppConfigV2.getInt(AppConfigKey.PAGING_QUERY_SIZE),
                    prefetchDistance = 4,
                    enablePlaceholders = false,
                )
            ) {
                // Called for every new PagingSource, so after the flag changes, an invalidation
                // also uses the new order.
                IMDataRepository.getSessionListPagingSource(isOrderByIntimate)
            }.flow
                .flowOn(Dispatchers.IO)
                .map { pagingData -> pagingData.filter { it.user != null } }
                .cachedIn(viewModelScope)
                .distinctUntilChanged()
                .collectLatest {
                    sessionListLiveData.value = it
                }
        }
    }

    /**
     * 获取分页亲密会话列表数据
     */
    fun getIntimateSessionListData() {
        // Without current user info nothing happens, and any earlier job keeps running.
        if (ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo() != null) {
            intimateListJob?.cancel()
            intimateListJob = viewModelScope.launch {
                LoggerAssist.i(TAG, "getIntimateSessionListData start $isOrderByIntimate")
                Pager(
                    PagingConfig(
                        pageSize = AppConfigV2.getInt(AppConfigKey.PAGING_QUERY_SIZE),
                        prefetchDistance = 4,
                        enablePlaceholders = false,
                    )
                ) {
                    IMDataRepository.getIntimateSessionPagingSource(isOrderByIntimate)
                }.flow
                    .flowOn(Dispatchers.IO)
                    .map { pagingData -> pagingData.filter { it.user != null } }
                    .cachedIn(viewModelScope)
                    .distinctUntilChanged()
                    .collectLatest {
                        // The raw data is stored first so setFilterEnabled can later re-filter it
                        // without a new query.
                        setIntimateSessionPagingData(it)
                        updateIntimateSessionListData()
                    }
            }
        }
    }

    /**
     * 查询超时可删除的会话
     * @return 可以被删除的会话列表
     */
    private suspend fun deleteTimeoutSessions(config: TimeoutSessionConfig): List<Session> {
        // Only queries; deletion happens in checkDeleteSession. A disabled rule yields an empty
        // list.
        if (!config.deleteLongTimeSessionEnable) return mutableListOf()
        LoggerAssist.i(TAG, "checkDeleteSession deleteTimeoutSessions minute:${config.deleteLongTimeMinute}")
        val timeoutSessions =
            IMDataRepository.getTimeoutSessions(config.deleteLongTimeMinute, config.deleteLongTimeIntimacy)
        LoggerAssist.i(TAG, "checkDeleteSession deleteTimeoutSessions size ${timeoutSessions.size}")
        return timeoutSessions
    }

    /**
     * 查询亲密度过低可删除的会话
     */
    private suspend fun deleteTooLow(config: TimeoutSessionConfig): List<Session>? {
        // May return null, hence orEmpty at the caller. The query uses timeoutMinute together with
        // deleteBelowIntimacy.
        if (!config.deleteBelowIntimacyEnable) return mutableListOf()
        LoggerAssist.i(TAG, "checkDeleteSession deleteTooLowSession intimacy:${config.deleteBelowIntimacy}")
        val tooLowSessions =
            IMDataRepository.getTooLowIntimacySessions(config.timeoutMinute, config.deleteBelowIntimacy)
        LoggerAssist.i(TAG, "checkDeleteSession deleteTooLowSession size:${tooLowSessions?.size}")
        return tooLowSessions
    }

    /**
     * 查询长时间未收到回复可删除的会话
     */
    private suspend fun deleteNotReceiveReplySessions(config: TimeoutSessionConfig): List<Session> {
        if (!config.deleteNotReceiveReplyEnable) return mutableListOf()
        LoggerAssist.i(
            TAG,
            "checkDeleteSession notReceiveReplySessions minute:${config.deleteNotReceiveReplyMinute}"
        )
        val sessions = IMDataRepository.getLongTimeNotReceiveReplySessions(config.deleteNotReceiveReplyMinute)
        LoggerAssist.i(TAG, "checkDeleteSession notReceiveReplySessions size ${sessions.size}")
        return sessions
    }

    /**
     * 检查并删除过期会话，每个实例只执行一次
     */
    fun checkDeleteSession(isFromDialog: Boolean) {
        // isFromDialog is only logged.
        LoggerAssist.i(TAG, "checkDeleteSession:$isFromDialog")
        if (deleteCheckRunning) {
            return
        }
        deleteCheckRunning = true
        val config = AppConfigV2.getValue(AppConfigKey.TIMEOUT_SESSION_CONFIG, TimeoutSessionConfig::class.java)
        if (config != null) {
            LoggerAssist.i(TAG, "checkDeleteSession = $config")
            TryCatchUtils.tryCatch({
                viewModelScope.launch(Dispatchers.IO) {
                    // The three rule results are concatenated, and distinct removes a session
                    // matched by more than one rule, going by Session equality, so each is deleted
                    // once.
                    val sessions = deleteTimeoutSessions(config) +
                            deleteTooLow(config).orEmpty() +
                            deleteNotReceiveReplySessions(config)
                    IMDataRepository.deleteSessions(sessions.distinct())
                }
            })
        }
    }

    /**
     * 切换是否按照亲密度排序
     */
    fun switchIsOrderByIntimate(isByIntimate: Boolean, session: Session? = null) {
        // Example: an argument of false while the stored preference is true still yields true.
        isOrderByIntimate = isByIntimate || orderByIntimateLiveData.value == true

        if (session != null) {
            // The given session row is written back through updateSessions.
            IMDataRepository.updateSessions(arrayOf(session))
        }

        LoggerAssist.i(TAG, "switchIsOrderByIntimate $isByIntimate isOrderByIntimate$isOrderByIntimate")
    }

    fun getIntimateSessionUserCount() {
        LoggerAssist.i(TAG, "getIntimateSessionUserCount")
        viewModelScope.launch(Dispatchers.IO) {
            val count = IMDataRepository.getIntimateSessionListCount()
            LoggerAssist.i(
                TAG,
                "getIntimateSessionUserCount count $count"
            )
            // postValue is used because this runs on IO.
            intimateUserCountLiveData.postValue(count)
        }
    }

    /**
     * 监听最近访客数据
     */
    fun observeVisitorLiveData(lifecycleOwner: LifecycleOwner) {
        // Returns silently when the IM service is missing.
        val visitorLiveData =
            ServiceHub.AxisServices.getService(IIMChatService::class.java)?.visitorLiveData ?: return
        // Changes the current VisitRecordData in place and sets it again to notify observers. A
        // null response resets count, name and users. The name is the first visitor's nickname, or
        // "" if there are none.
        visitorLiveData.observe(lifecycleOwner, Observer<GirgirUser.GetRecentVisitorsTipsResp> { resp ->
            if (resp != null) {
                val value = visitRecordLiveData.value
                value?.unReadSum = resp.size
                value?.visiter = resp.userInfos.getOrNull(0)?.nickName ?: ""
                value?.users = resp.userInfos
                visitRecordLiveData.value = value
            } else {
                val value = visitRecordLiveData.value
                value?.unReadSum = 0
                value?.visiter = ""
                value?.users = emptyArray()
                visitRecordLiveData.value = value
            }
        })
    }

    /**
     * 同步亲密会话用户的登录状态，间隔受配置限制
     */
    fun syncIntimateSessionUserLoginStatus() {
        // The config value is in seconds, multiplied to ms against the last sync time.
        if (System.currentTimeMillis() - lastIntimateStatusSyncTime <
            AppConfigV2.getInt(AppConfigKey.SYNC_INTIMATE_SESSION_USER_STATUS) * 1000
        ) {
            LoggerAssist.i(TAG, "updateIntimateSessionUserLoginStatus请求太频繁了，3分钟内最多同步一次")
            return
        }
        lastIntimateStatusSyncTime = System.currentTimeMillis()
        viewModelScope.launch(Dispatchers.IO) {
            val limit = AppConfigV2.getInt(AppConfigKey.SYNC_INTIMATE_USER_LOGIN_STATUS_LIMIT)
            // Takes the first `limit` intimate sessions that have a user, but queryUserLoginStatus
            // then sends only 20, e.g. limit 50 → 20 queried.
            val users = IMDataRepository.getIntimateSessionList()
                .filter { it.user != null }
                .take(limit)
                .map { it.user!! }
            queryUserLoginStatus(users.toMutableList())
        }
    }

    /**
     * 检查用户屏蔽状态
     */
    fun checkMaskedUserInfo() {
        // Two throttles apply. The persisted time of the last response with content is compared
        // with the configured interval (default 1440 min). The in-memory lastMaskedUserCheckTime
        // is compared with 60 s. A null response updates neither, so the next call can retry.
        val isFemale = ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0

        if (!isFemale) {
            LoggerAssist.i(TAG, "only female fetch masked user.")
            return
        }

        val nowTime = System.currentTimeMillis()
        val lastChosenMaskedUserTime =
            AppStorage.getStore()?.getLong("key_masked_user_info_time", 0L) ?: 0L
        val fetchMaskedUserInterval: Int = getMaskedUserInfoInterval()

        LoggerAssist.i(
            TAG,
            "checkMaskedUserInfo fetchMaskedUserInterval = $fetchMaskedUserInterval, " +
                    "lastChosenMaskedUserTime = $lastChosenMaskedUserTime," +
                    "delta ${nowTime - lastChosenMaskedUserTime}."
        )

        if (nowTime - lastChosenMaskedUserTime < fetchMaskedUserInterval) {
            LoggerAssist.i(TAG, "not the right time to alert, fetchMaskedUserInterval = $fetchMaskedUserInterval" +
                    "lastChosenMaskedUserTime = $lastChosenMaskedUserTime")
            return
        }

        if (nowTime - lastMaskedUserCheckTime <
            (if (AppContextHolder.debug) 1000 else 60000)
        ) {
            LoggerAssist.i(TAG, "checkMaskedUserInfo not now, ignored.")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val resp = ChatRepository.checkMaskedUserInfo()

            if (resp != null) {
                // Set before posting so _postMaskedUserInfo persists this time.
                lastMaskedUserCheckTime = System.currentTimeMillis()
                _postMaskedUserInfo(resp)
            }
        }
    }

    private fun _postMaskedUserInfo(resp: GirgirLiveplay.CheckMaskedUserInfoResp) {
        // Always posted; the persisted time advances only for non-empty content, so an empty
        // answer does not delay the next interval check.
        maskedUserInfoLiveData.postValue(resp)
        // 有内容时记录本次检查时间
        if (resp.content.isNotEmpty()) {
            AppStorage.getStore()?.putLong(
                "key_masked_user_info_time",
                lastMaskedUserCheckTime
            )
        }
    }

    /**
     * 同步亲密热榜数据
     */
    fun syncUserIntimacyHotList() {
        // When not logged in, opens login over the top activity instead of syncing.
        if (!UserSession.isLogin()) {
            LoggerAssist.i(TAG, "getUserIntimacyHotList but not login")
            ServiceHub.AxisServices.getService(ILoginService::class.java)?.showLogin(AppManager.getTopActivity())
            return
        }
        ChatRepository.getUserIntimacyHotList { intimateHotList ->
            viewModelScope.launch(Dispatchers.IO) {
                // The hot list is written to the database on IO.
                IMDataRepository.syncIntimateHotList(intimateHotList)
            }
        }
    }

    /**
     * 获取tab气泡信息
     */
    fun getImTabTip() {
        // Female users with a non-zero uid only, at most once per server-time day. getNowTime
        // falls back to 0 when the service is missing.
        val isFemale = ServiceHub.AxisServices.getService(IUserService::class.java)?.currentIsFemale()
        if (BooleanUtils.isTrue(isFemale)) {
            if (UserSession.getUid() != 0L) {
                val queryTimes =
                    shared.getLong("${UserSession.getUid()}_show_im_tab_tips_timestamp", 0)
                val nowTime = ServiceHub.AxisServices.getService(IUserService::class.java)?.getNowTime() ?: 0L
                if (queryTimes == 0L || !TimeUtils.isSameDay(queryTimes, nowTime)) {
                    LoggerAssist.i(TAG, "getImTabTip queryImTabTips")
                    viewModelScope.launch(Dispatchers.IO) {
                        val result = ChatRepository.getImTabTip()
                        val resp = result.getOrNull()
                        if (resp != null) {
                            LoggerAssist.i(TAG, "getImTabTip queryImTabTips resp")
                            // The tip is published only when show is true.
                            if (resp.show) {
                                imTabTipLiveData.value = resp
                            }
                            // Stored for any non-null response, even one with show false, which
                            // suppresses further queries that day. A failed fetch stores nothing
                            // and is retried on the next call.
                            shared.putLong(
                                "${UserSession.getUid()}_show_im_tab_tips_timestamp",
                                ServiceHub.AxisServices.getService(IUserService::class.java)?.getNowTime() ?: 0L
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置是否进行过滤
     */
    fun setFilterEnabled(isEnabled: Boolean) {
        // Re-emits right away from the cached intimate data.
        filterEnabled = isEnabled
        updateIntimateSessionListData()
    }

    /**
     * 过滤时隐藏对我隐身及状态不在允许范围内的用户
     */
    private fun updateIntimateSessionListData() {
        // Keeps a session only when its invisible record is not 1 (a null record passes) and its
        // user status is 0 or 2. A null status fails contains and is hidden, e.g. status 1 →
        // hidden. With no cached data the output is null.
        if (filterEnabled) {
            filteredSessionListLiveData.value = intimateSessionPagingData?.filter {
                it.invisibleRecord?.isInvisible2Me != 1 &&
                        allowedUserStatuses.contains(it.user?.userStatus)
            }
        } else {
            filteredSessionListLiveData.value = intimateSessionPagingData
        }
    }

    fun getVisitRecordData(): VisitRecordData {
        // Guarantees a non-null value so the !! below cannot fail.
        if (visitRecordLiveData.value == null) {
            visitRecordLiveData.value = VisitRecordData("", 0, emptyArray())
        }
        return visitRecordLiveData.value!!
    }

    /**
     * 拉取广告
     */
    fun querySessionItemAd(immediately: Boolean) {
        // immediately bypasses the 5-minute gap. Example: delta 120,000 ms logs that the next
        // fetch is 180 s away.
        val delta = System.currentTimeMillis() - lastAdFetchTime

        if (!immediately && delta < adFetchInterval) {
            //避免过于频繁请求
            LoggerAssist.i(
                TAG,
                "immediately $immediately, next fetch time is ${(adFetchInterval - delta) / 1000}s after."
            )
            return
        }

        viewModelScope.launch {
            // Stamped before the request, so a failed fetch still counts toward the interval.
            lastAdFetchTime = System.currentTimeMillis()
            val resp = ChatRepository.fetchSessionItemAd()

            if (resp != null) {
                sessionAdLiveData.postValue(
                    SessionAdItemHolder.Companion.SessionAdData(
                        resp.fakeAdBean,
                        resp.hongBaoAd,
                        resp.recvStatus,
                        sessionFlipped
                    )
                )
            }
        }
    }

    /**
     * 查询高潜入口数据
     */
    fun queryHighPotentialEntrance() {
        ChatRepository.queryHighPotentialEntrance { isSuccess ->
            highPotentialEntranceLiveData.value = isSuccess
        }
    }

    /**
     * Null when the IM service is unavailable.
     */
    fun getFamilySessionLiveData(): LiveData<FamilySession>? {
        return ServiceHub.AxisServices.getService(IIMChatService::class.java)?.familySessionLiveData
    }

    fun getGroupApplyNum(): MutableLiveData<Int>? {
        // Null when the group chat service is unavailable.
        return ServiceHub.AxisServices.getService(IGroupChatConfigureService::class.java)?.applyNum
    }

    fun setIntimateSessionPagingData(data: PagingData<SessionWithUsers>?) {
        intimateSessionPagingData = data
    }

    /**
     * 在主线程展示队首的专属缘分弹窗
     */
    fun showSpecialFateDialogNeed(context: Context) {
        // Shows one dialog per call, for the queue head. The uid is removed first, so if the
        // context is not a BaseActivity that uid is dropped without a dialog.
        mainHandler.post {
            val uid = specialFateUidList.getOrNull(0)
            if (uid != null) {
                specialFateUidList.remove(uid)
                val activity = context as? BaseActivity
                if (activity != null) {
                    val dialog = SpecialFateDialog()
                    dialog.setOnChatClickListener {
                        ChatActivity.navigate(context, uid, ChatFrom.SPECIAL_FATE)
                    }
                    dialog.show(activity)
                }
            }
        }
    }

    fun initGroupChatEnter() {
        ChatRepository.getGroupChatEnter {
            // posts the entry flag wrapped in GroupChatEnter.
            groupChatEnterLiveData.postValue(GroupChatEnter(it))
        }
    }

    fun getCustomerServiceData() {
        viewModelScope.launch {
            // Posts only when the repository returns data.
            ChatRepository.getCustomerServiceData()?.apply {
                customerServiceLiveData.postValue(CustomerServiceData(this))
            }
        }
    }

    /**
     * 刷新翻转的会话
     */
    fun updateFlippedSession() {
        // Runs the flipped-session update on IO.
        viewModelScope.launch(Dispatchers.IO) {
            IMDataRepository.updateFlippedSession()
        }
    }

    /**
     * 需要显示屏蔽用户的时间间隔
     */
    private fun getMaskedUserInfoInterval(): Int {
        var fetchMaskedUserInterval: Int =
            AppConfigV2.getValue(AppConfigKey.IM_TAB_CONFIG, IMTabConfig::class.java)?.maskedUserInfoInterval ?: (1440)
        // The config is in minutes, e.g. the default 1440 → 1440 × 60 × 1000 = 86,400,000 ms, one
        // day.
        return fetchMaskedUserInterval * 60 * 1000
    }

    @MessageBinding
    fun onLocalLogoutEvent(event: LocalLogoutMessage) {
        // Clears queued special-fate uids so they are not shown to the next account.
        specialFateUidList.clear()
    }

    @MessageBinding
    fun onLoginEvent(event: LoginSuccessEvent) {
        // Each login restarts the guard sync from page 1 with fresh budgets.
        syncGuardRelation()
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        // Lets the first intimate login-status sync after the next login run right away.
        lastIntimateStatusSyncTime = 0L
    }
}
