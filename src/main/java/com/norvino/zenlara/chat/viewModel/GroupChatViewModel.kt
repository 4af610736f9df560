/*
 * Backs one group chat screen. initGroup binds the view model to a single group id, starts a
 * heartbeat timer, loads member and group data, and subscribes to push broadcasts that keep the
 * member list, the mute state and role flags current. State reaches the UI through LiveData
 * fields, and loadMsgData collects a paging flow into messagesLiveData. The users list is the
 * shared member snapshot: loadAllUser and the leave broadcast rewrite it and mirror it into
 * CurGroupChatDataCachePool, while membership and role lookups read it. onCleared undoes the setup
 * in turn: subscriptions, cache state, the group exit, the timer and the message job.
 */
package com.norvino.zenlara.chat.viewModel

import android.content.Context
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import axis.ServiceHub
import chatitem.CivilizationHolder
import chatmodel.ChatMessage
import chatmodel.GroupSessionInfo
import chatmodel.MemberInfoMapper
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.google.gson.reflect.TypeToken
import com.norvino.zenlara.FamilyBizFlags
import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.api.IFamilyCall
import com.norvino.zenlara.api.IGroupNavigationService
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.chat.data.entity.MsgType
import com.norvino.zenlara.chat.repository.GroupChatRepository
import com.norvino.zenlara.chat.repository.HummerRepository
import com.norvino.zenlara.chat.ui.view.emoji.SmileFace
import com.norvino.zenlara.chat.ui.view.mention.MentionTextManager
import com.norvino.zenlara.detail.viewmodel.GroupDetailRpcManager
import com.norvino.zenlara.detail.viewmodel.MemberRpcManager
import com.norvino.zenlara.push.PushManager
import com.norvino.zenlara.service.ISubscription
import com.norvino.zenlara.util.GsonUtil
import com.norvino.zenlara.util.ImageCompressor
import com.norvino.zenlara.util.ResourceHelper
import event.RoleGiftEvent
import familydata.DefaultConfig
import app.log.LogFacade
import storage.AppStorage
import tv.athena.core.sly.SlyBridge
import tv.athena.util.toast.ToastUtil
import tv.athena.util.u4ff9
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One instance serves one group: groupId is set once by initGroup, and every later call that
 * sends, loads or reports reuses it.
 */
class GroupChatViewModel : ViewModel() {
    val TAG = "GroupChatViewModel"
    var groupId = ""
        private set

    /**
     * Created on first access, so onCleared creates and cancels a timer even when startHeartBeat
     * never ran.
     */
    private val timer: Timer by lazy {
        Timer()
    }

    /**
     * Reads groupId and mentorFlag on each run, so a mentorFlag change made after start goes out
     * with the next beat. A TimerTask can be scheduled only once, which is why startHeartBeat must
     * stay behind initGroup's one-time guard.
     */
    private var heartBeatTask =
        object : TimerTask() {
            override fun run() {
                GroupChatRepository.heartBeat(groupId, mentorFlag)
            }
        }

    var firstInOnResume = true
        private set
    val loadingStateLiveData = MutableLiveData<Boolean>()
    val mentorRefreshLiveData = MutableLiveData<Boolean>()
    val chatClickLive = MutableLiveData<Boolean>()
    val loadMsgFinish = MutableLiveData<Boolean>()
    val phoneAuthStatus = MutableLiveData<Boolean>()
    val netErrorLiveData = MutableLiveData<Boolean>()// 网络错误

    /**
     * A holder whose only set field is the EMPTY_HEADER message type, with no content of its own.
     */
    val placeholderMsg: CivilizationHolder = CivilizationHolder(ChatMessage().apply { msgType = MsgType.EMPTY_HEADER })

    val messagesLiveData = MutableLiveData<PagingData<CivilizationHolder>>()
    private var msgJob: Job? = null

    val sessionInfoLiveData = MutableLiveData<GroupSessionInfo>()
    val groupInfoLiveData = MutableLiveData<FamilySvcAggregation.FamilyInfo>()

    val memberCount = MutableLiveData<Int>()
    /**
     * Written from repository and push callbacks and read by UI calls. Copy-on-write lets find and
     * any iterate while another thread changes it, but loadAllUser clears before it refills, so a
     * read between the two steps sees an empty list.
     */
    val users = CopyOnWriteArrayList<FamilySvcAggregation.FamilyMemberInfo>()
    val usersLiveData = MutableLiveData<Int>()

    /**
     * Receives a value only when the stored unread count is above 10, as loadSessionData shows.
     */
    var unread = MutableLiveData<Int>()

    /**
     * Stays null until getDisableUserChatStatus or a mute broadcast sets it, and checkChatDisabled
     * treats null as muted.
     */
    val chatDisabledLiveData = MutableLiveData<Boolean>()// 是否禁言

    private val subscriptionList: MutableList<ISubscription> by lazy {
        mutableListOf()
    }

    /**
     * Default settings give no replay and no buffer, so an emit reaches only binders already
     * collecting. A binder that starts later learns the state from the stored record instead.
     */
    private val welcomeFlow = MutableSharedFlow<Pair<Long, Boolean>>()

    /**
     * Makes initGroup run its setup once; later calls are ignored even with a different id.
     */
    private var isGroupInited = false

    /**
     * Set from every check result, so after a failed check the next isBindMobile call asks the
     * repository again.
     */
    private var mobileBound = false

    var mentorFlag: Boolean = false

    var CERTAIN_THRESHOLD = 0

    /**
     * Subscriptions are dropped first so push callbacks stop touching state before the cache is
     * cleared and the group is exited. exitGroup gets an empty id if initGroup never ran.
     */
    override fun onCleared() {
        super.onCleared()
        unsubscribeAll()
        CurGroupChatDataCachePool.clearState()
        GroupChatRepository.exitGroup(groupId)
        //关闭心跳服务
        heartBeatTask.cancel()
        timer.cancel()
        msgJob?.cancel()
    }

    /**
     * 欢迎新人是否已经打招呼
     */
    private suspend fun isAlreadyWelcomeSomeone(someoneUid: Long): Boolean {
        // True only when the record holds both the current group's "GID#" marker and the uid as a
        // string. For example, record ["GID#123","456"] gives true for uid 456 in group "123" and
        // false in group "789". A missing config or key gives false. The group is taken from
        // ZenlaRaSdk.currentGroupId, not from groupId.
        val jsonArrayStr: String? = AppStorage.store.config?.getString(keyWelcomeSomeoneSuc)
        return if (jsonArrayStr != null) {
            u4ff9.忹<List<String>>(jsonArrayStr, object : TypeToken<List<String>>() {}.type)
                ?.let { it.contains("GID#" + ZenlaRaSdk.currentGroupId) && it.contains(someoneUid.toString()) } ?: false
        } else {
            false
        }
    }

    private fun unsubscribeAll() {
        for (subscription in subscriptionList) {
            subscription.unsubscribe()
        }
    }

    //加载所有gid下的uid
    fun loadAllUser() {
        // The result is converted for HummerRepository and also replaces users. A copy of users
        // then goes to the cache, and the count is posted with postValue because the callback
        // thread is not fixed.
        LogFacade.info(TAG, "loadAllUser")
        GroupChatRepository.queryAllUsers { result ->
            val memberInfos = result.map { item ->
                MemberInfoMapper.toMemberInfo(item)
            }
            HummerRepository.saveUsers(ArrayList(memberInfos))
            users.clear()
            users.addAll(result)
            CurGroupChatDataCachePool.updateUsers(users.toList())
            memberCount.postValue(users.size)
        }
    }

    /**
     * 检测手机绑定状态
     */
    fun isBindMobile(operation: (() -> Unit)? = null) {
        // 已经通过了检测
        if (mobileBound) {
            // Once a check has passed, the operation runs at once and no request is made.
            operation?.invoke()
            return
        }

        // 首次调用，需要检测手机绑定状态
        operation?.run {
            // The auth-status signal fires only when there is an operation to run. setValue
            // requires the main thread, so callers must be on it.
            phoneAuthStatus.setValue(true)
        }
        GroupChatRepository.checkBindMobile { success ->
            viewModelScope.launch(Dispatchers.Main) {
                // The result is moved to Main before mobileBound is written and the operation
                // runs, so the operation always runs on the main thread.
                mobileBound = success
                if (success) {
                    operation?.invoke()
                }
            }
        }
    }

    /**
     * 查看网络是否可用
     */
    fun isNetConnect(): Boolean {
        // Also posts to netErrorLiveData on failure. postValue is used because sendImageMsg calls
        // this from an IO coroutine.
        val connectivityManager =
            ZenlaRaSdk.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        val isNetworkAvailable = info?.isConnectedOrConnecting ?: false
        if (!isNetworkAvailable) {
            netErrorLiveData.postValue(true)
        }
        return isNetworkAvailable
    }

    fun openUserCard(context: Context, uid: Long, name: String?, headImg: String?) {
        // Needs the uid in users and an AppCompatActivity context. If either fails, the "member
        // has left" toast shows.
        if (isMemberInFamily(uid) && context is AppCompatActivity) {
            ServiceHub.AxisServices.getService(IFamilyCall::class.java)?.openUserCardInfo(context, uid, name, headImg, groupId)
        } else {
            ToastUtil.showToast("该成员已退群，无法查看ta的资料")
        }
    }

    /**
     * Each subscription goes into subscriptionList so onCleared can cancel it. Mute broadcasts are
     * not filtered by group and change state only for entries equal to the user's own uid. Join,
     * leave and role broadcasts for other groups are ignored.
     */
    private fun listenBroad() {
        //解除用户禁言
        subscriptionList.add(
            PushManager.subscribeEnableUserChat {
                LogFacade.info(TAG, "enableUserChatBroadcast $it")
                for (uid in it.uidList) {
                    if (uid == ZenlaRaSdk.uid) {
                        chatDisabledLiveData.postValue(false)
                    }
                }
            }
        )
        //用户禁言
        subscriptionList.add(
            PushManager.subscribeDisableUserChat {
                LogFacade.info(TAG, "disableUserChatBroadcast $it")
                for (uid in it.uidList) {
                    if (uid == ZenlaRaSdk.uid) {
                        chatDisabledLiveData.postValue(true)
                    }
                }
            }
        )
        //有用户加入群聊推送
        subscriptionList.add(
            PushManager.subscribeJoinGroup { broadcast ->
                if (broadcast.groupId != groupId) return@subscribeJoinGroup
                // A join refreshes that user and then reloads the whole member list, rather than
                // inserting one entry.
                LogFacade.info(TAG, "joinGroupBroadcast $broadcast")
                GroupChatRepository.refreshUserInfo(broadcast.uid) {
                    loadAllUser()
                }
            }
        )
        //有用户离开群聊推送
        subscriptionList.add(
            PushManager.subscribeLeaveGroup { broadcast ->
                if (broadcast.groupId != groupId) return@subscribeLeaveGroup
                LogFacade.info(TAG, "leaveGroupBroadcast $broadcast")
                // An unknown uid leaves the list as it was, but the cache and the count are still
                // republished.
                users.find { it.userInfo.uid == broadcast.uid }?.let { userInfo ->
                    users.remove(userInfo)
                }
                CurGroupChatDataCachePool.updateUsers(users.toList())
                memberCount.postValue(users.size)
            }
        )
        //用户角色变更通知
        subscriptionList.add(
            PushManager.subscribeUserRoleUpdate { broadcast ->
                if (broadcast.groupId != groupId) return@subscribeUserRoleUpdate
                // Only the user's own role change refetches the family member flags. Other users
                // are only refreshed in the repository.
                LogFacade.info(TAG, "userRoleUpdateBroadcast $broadcast")
                GroupChatRepository.refreshUserInfo(broadcast.uid) {
                    if (broadcast.uid == ZenlaRaSdk.uid) {
                        getFamilyMemberInfo()
                    }
                }
            }
        )
        // 用户头饰变化
        subscriptionList.add(
            PushManager.subscribeUserHeadgearChange { broadcast ->
                LogFacade.info(TAG, "userHeadgearChange $broadcast")
                // Headgear and medal changes only refresh the repository's user info; nothing here
                // is republished.
                GroupChatRepository.refreshUserInfo(broadcast.userId) {
                    LogFacade.debug("GroupChatViewModel", "userHeadgearChange refreshed ${broadcast.userId}")
                }
            }
        )
        // 群信息更新
        PushManager.subscribeGroupUpdate()?.let {
            // These two subscribe calls can return null, and a null result is simply not kept.
            subscriptionList.add(it)
        }
        PushManager.subscribeMemberUpdate()?.let {
            subscriptionList.add(it)
        }
        // 用户勋章变化
        subscriptionList.add(
            PushManager.subscribeUserMedalChange { broadcast ->
                LogFacade.info(TAG, "userMedalChange $broadcast")
                GroupChatRepository.refreshUserInfo(broadcast.userId) {
                    LogFacade.debug("GroupChatViewModel", "userMedalChange refreshed ${broadcast.userId}")
                }
            }
        )
    }

    fun sendAtTextMsg(text: String, map: Map<String, Long>, atUidList: List<Int>?) {
        // The mention map is serialized with Gson into the "atUidMap" extra, next to the body that
        // MentionTextManager builds from the same map and uid list.
        val ext = linkedMapOf<String, String>().apply {
            this["atUidMap"] = GsonUtil.gson.toJson(map)
        }
        val body = MentionTextManager.buildMentionText(text, map, atUidList)
        HummerRepository.sendTextMessage(groupId, body, ext)
    }

    fun sendCustomMsg(showContent: String, content: String) {
        // The same showContent and content pair is passed in each of the three paired positions.
        HummerRepository.sendCustomMessage(groupId, showContent, content, showContent, content, showContent, content)
    }

    /**
     * The first beat comes 30 seconds after start and then one every 30 seconds, on the timer's
     * own thread.
     */
    private fun startHeartBeat() {
        LogFacade.info(TAG, "startHeartBeat")
        // 启动心跳服务
        val delay = 30 * 1000L
        val period = 30 * 1000L
        timer.schedule(heartBeatTask, delay, period)
    }

    /**
     * 更新欢迎记录
     */
    private suspend fun welcomeSomeoneSuc(someoneUid: Long) {
        // A missing or unparseable record becomes an empty list. The record keeps welcomes for one
        // group only: it starts with a "GID#" marker and is reset whenever the stored group
        // differs. For example, ["GID#123","456"] with current group "789" and uid 42 becomes
        // ["GID#789","42"]. The uid is appended without a duplicate check, because callers check
        // isAlreadyWelcomeSomeone first.
        val dataStr = AppStorage.store.config?.getString(keyWelcomeSomeoneSuc).orEmpty()
        val allNextUids = if (TextUtils.isEmpty(dataStr)) {
            arrayListOf<String>()
        } else {
            runCatching {
                u4ff9.忹<ArrayList<String>>(dataStr, object : TypeToken<List<String>>() {}.type)
            }.getOrNull()
                ?: arrayListOf()
        }
        // Splitting "GID#123" on the marker gives ["", "123"], so lastOrNull yields the stored
        // group id "123".
        val curGroupFlag = allNextUids.firstOrNull { it.startsWith("GID#") }
            ?.split("GID#")?.lastOrNull()
        if (TextUtils.isEmpty(curGroupFlag)) {
            // 首次初始化GID唯一标识
            allNextUids.clear()
            allNextUids.add("GID#" + ZenlaRaSdk.currentGroupId)
        } else if (curGroupFlag != ZenlaRaSdk.currentGroupId) {
            // 进入了新群，要与旧群数据隔离
            allNextUids.clear()
            allNextUids.add("GID#" + ZenlaRaSdk.currentGroupId)
        }
        // 记录当前uid
        allNextUids.add(someoneUid.toString())
        // A failed write is logged and swallowed, so the caller goes on to invoke and emit as if
        // it had been stored.
        runCatching {
            u4ff9.弐(allNextUids)?.let {
                AppStorage.store.config?.putString(keyWelcomeSomeoneSuc, it)
            }
        }.onFailure {
            LogFacade.errorWithCause(TAG, "welcomeSomeoneSuc $someoneUid err:", it)
        }
        LogFacade.debug(TAG, "welcomeSomeoneSuc:$someoneUid")
    }

    fun openGroupPage(context: Context) {
        ServiceHub.AxisServices.getService(IGroupNavigationService::class.java)?.openGroupPage(context, groupId)
    }

    fun loadMsgData() {
        LogFacade.info(TAG, "loadMsgData ${groupId},${ZenlaRaSdk.uid}")
        // The previous collector is cancelled so only one job writes messagesLiveData. cachedIn
        // keeps loaded pages for the view model's lifetime, and collectLatest drops a page still
        // being handled when a newer one arrives.
        msgJob?.cancel()
        msgJob =
            viewModelScope.launch {
                HummerRepository.getMsgPagingFlow(groupId).cachedIn(viewModelScope)
                    .distinctUntilChanged()
                    .collectLatest {
                        messagesLiveData.setValue(it)
                    }
            }
    }

    /**
     * check是否ban聊
     */
    fun checkChatDisabled(): Boolean {
        // Null counts as muted, so sending is blocked with a toast until a status has been
        // received.
        val disabled = chatDisabledLiveData.value ?: true
        if (disabled) {
            ResourceHelper.showToast(ZenlaRaSdk.context.getString(R.string.groupchat_disable_text_hint))
        }
        return disabled
    }

    fun initGroup(groupId: String) {
        if (isGroupInited) {
            return
        }
        LogFacade.info(TAG, "initGroupId,$groupId")
        // The flag is set before any work, and groupId is assigned before the cache, RPC,
        // heartbeat and broadcast steps, because they all read it.
        isGroupInited = true
        this.groupId = groupId
        CurGroupChatDataCachePool.enterGroupChat(groupId)
        getFamilyMemberInfo()
        SmileFace.init()
        GroupChatRepository.loadGroupInfo(this.groupId)
        startHeartBeat()
        listenBroad()
    }

    fun onResume() {
        if (firstInOnResume) {
            // On the first resume only, a RoleGiftEvent goes out with the user's cached member
            // info. It falls back to uid 0 and empty strings when the member is not found.
            val myGroupInfo = CurGroupChatDataCachePool.findCurrentMember()
            val myUid = myGroupInfo?.uid ?: 0L
            val nickName = myGroupInfo?.nickName ?: ""
            val headImg = myGroupInfo?.headImg ?: ""
            val defaultGiftId = DefaultConfig.defaultGiftId
            SlyBridge.dispatch(RoleGiftEvent(myUid, nickName, headImg, giftId = defaultGiftId))
            firstInOnResume = false
        }
        setLoadingDone()
        loadMsgFinish.setValue(true)
    }

    /**
     * 点击欢迎某个人
     */
    fun clickWelcomeSomeone(someoneUid: Long, invoke: () -> Unit) {
        // If the uid is already recorded, nothing happens. Otherwise the record is stored first,
        // then the caller's action runs, then the emit updates any binder waiting on the same uid.
        viewModelScope.launch {
            if (isAlreadyWelcomeSomeone(someoneUid)) {
                LogFacade.debug(TAG, "isAlreadyWelcomeSomeone:$someoneUid")
                return@launch
            }
            Dispatchers.Main
            welcomeSomeoneSuc(someoneUid)
            invoke()
            welcomeFlow.emit(someoneUid to true)
        }
    }

    /**
     * 显示欢迎某个人
     */
    fun bindAlreadyWelcomeSomeone(someoneUid: Long, invoke: (Pair<Long, Boolean>) -> Unit) {
        // The current state is always reported once. If not yet welcomed, the coroutine waits for
        // the first matching emit and stops after it through take(1); without one, it waits until
        // the scope is cancelled.
        viewModelScope.launch {
            // 当前页面是否已经有欢迎记录
            val hasWelcomed = isAlreadyWelcomeSomeone(someoneUid)
            invoke(someoneUid to hasWelcomed)
            // 当前页面已经欢迎过了，不需要监听
            if (hasWelcomed) {
                return@launch
            }
            welcomeFlow.filter { it.first == someoneUid }.take(1).collect {
                invoke(it)
            }
        }
    }

    /**
     * The default makes a new empty extras map on each call.
     */
    fun sendTextMsg(text: String, ext: HashMap<String, String> = HashMap()) {
        HummerRepository.sendTextMessage(groupId, text, ext)
    }

    fun reportGroupMsg(msg: ChatMessage) {
        // The report runs on the IO dispatcher, not on the caller's thread.
        viewModelScope.launch(Dispatchers.IO) {
            GroupChatRepository.reportGroupMsg(msg)
        }
    }

    fun queryUserInfo(targetUidList: List<Long>, callback: (Map<Long, FamilySvcAggregation.BizUserInfo>) -> Unit) {
        GroupChatRepository.queryBizUsers(targetUidList, callback)
    }

    fun getRoleIdByUid(uid: Long): Int? {
        // Matches on groupUserInfo.uid and returns null when the member or its groupUserInfo is
        // absent. isMemberInFamily matches on userInfo.uid instead.
        return users.find { it.groupUserInfo?.uid == uid }?.groupUserInfo?.roleId
    }

    fun isMemberInFamily(uid: Long): Boolean {
        return users.any { it.userInfo.uid == uid }
    }

    fun sendImageMsg(context: Context, imagePath: String, width: Int, height: Int, isFlashPickChecked: Boolean) {
        // Runs on IO. It stops with a toast when the network is down or the file is missing, then
        // compresses with a limit of 2000 (the existing comment reads this as 2M).
        viewModelScope.launch(Dispatchers.IO) {
            if (!isNetConnect()) {
                ToastUtil.showToast(R.string.groupchat_chat_net_error)
                return@launch
            }
            val file = File(imagePath)
            if (!file.exists()) {
                ToastUtil.showToast(R.string.groupchat_chat_pic_no_exist)
                return@launch
            }

            // 压缩图片至2M以下
            val compressPath = ImageCompressor.compress(imagePath, 2000)

            // Caller-given sizes are kept unless either is below 1.
            var imgWidth = width
            var imgHeight = height

            // 宽高无效时从压缩后的文件读取
            if (imgWidth < 1 || imgHeight < 1) {
                // Bounds-only decoding reads the compressed file's size without loading its
                // pixels.
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(compressPath, options)
                imgWidth = options.outWidth
                imgHeight = options.outHeight
            }

            LogFacade.info(TAG, "start upload pic")
            // The message is built from the local path before the upload, and it is sent only from
            // the upload callback, once a URL is known.
            val msg =
                if (isFlashPickChecked) {
                    HummerRepository.buildFlashImageMsg(groupId, compressPath, imgWidth, imgHeight, true)
                } else {
                    HummerRepository.buildImageMsg(groupId, compressPath, imgWidth, imgHeight, true)
                }

            GroupChatRepository.uploadImage(context, compressPath) { url ->
                LogFacade.info(TAG, "upload pic result $url, flash=$isFlashPickChecked")
                HummerRepository.sendImageMessage(msg, url)
            }
        }
    }

    fun loadSessionData() {
        viewModelScope.launch(Dispatchers.IO) {
            // Nothing happens when there is no local session.
            val sessionInfo = HummerRepository.getSessionInfo(groupId) ?: return@launch

            LogFacade.info(TAG, "loadSessionData $sessionInfo")
            // For example, 11 unread posts 11, while 10 posts nothing.
            if (sessionInfo.unreadCount > 10) {
                unread.postValue(sessionInfo.unreadCount)
            }
            sessionInfo.apply {
                // The local copy is marked read and saved, so entering the chat clears the unread
                // count and the mention badge.
                unreadCount = 0
                hasMention = false
                needRefresh = false
            }
            sessionInfoLiveData.postValue(sessionInfo)
            HummerRepository.saveSessionInfo(sessionInfo)
            CurGroupChatDataCachePool.setCurrentUid(sessionInfo.uid)
            // When the remote load finishes, the same sessionInfo object is posted again.
            GroupChatRepository.loadSessionInfo(groupId) {
                sessionInfoLiveData.postValue(sessionInfo)
            }
        }
    }

    fun setLoadingDone() {
        loadingStateLiveData.setValue(true)
    }

    fun triggerRefresh() {
        mentorRefreshLiveData.setValue(true)
    }

    //获取群成员信息，主要拿到接待专员标识
    fun getFamilyMemberInfo() {
        // Queries with the user's own uid and groupId. A null response or a missing
        // familyBizMemberInfo leaves the FamilyBizFlags values as they were.
        viewModelScope.launch {
            GroupDetailRpcManager.getFamilyMemberInfo(
                ZenlaRaSdk.uid,
                groupId
            )?.let { res ->
                res.familyBizMemberInfo?.let { info ->
                    FamilyBizFlags.setNewUser(info.isNewUser)
                    FamilyBizFlags.setReceptionist(info.isReceptionist)
                    FamilyBizFlags.setCanApplyMentor(info.canApplyAddMentor)
                    LogFacade.info(TAG, "isNewUser=${info.isNewUser} isReceptionist=${info.isReceptionist} canApplyMentor=${info.canApplyAddMentor}")
                }
            }
        }
    }

    fun onMentorSuccess(topic: Long) {
        viewModelScope.launch {
            // The topic is only logged; the effect is the refresh signal.
            LogFacade.info(TAG, "onMentorSuccess $topic")
            triggerRefresh()
        }
    }

    fun getMasterConfig() {
        viewModelScope.launch {
            // The result is only logged. An exception thrown by the RPC inside the flow is caught
            // and logged, not rethrown.
            flow {
                emit(MemberRpcManager.getMasterConfig(ZenlaRaSdk.currentGroupId))
            }.catch {
                LogFacade.info("GroupChatViewModel", "getMasterConfig catch ${it.message}")
            }.collect {
                LogFacade.info(TAG, "getMasterConfig collect $it")
            }
        }
    }

    /**
     * 群内禁聊状态查询
     */
    fun getDisableUserChatStatus() {
        // Uses ZenlaRaSdk.currentGroupId. The value is set directly because viewModelScope runs on
        // the main thread.
        viewModelScope.launch {
            val isDisable = MemberRpcManager.getDisableUserChatStatus(ZenlaRaSdk.currentGroupId)
            chatDisabledLiveData.value = isDisable
        }
    }

    companion object {
        /**
         * The AppStorage config key under which the welcome record is stored.
         */
        val keyWelcomeSomeoneSuc: String by lazy {
            "welcome_someone_next"
        }
    }
}
