/*
 * Implements the user service by forwarding most calls to UserRepository, CommonSwitchRepository,
 * UserHeartbeatUtil and activity or dialog starters. Its own logic is the accost flow. accost
 * checks the network and login, then asks UserRepository for a batch accost reply. sendNextAccost
 * then walks the reply's configs one at a time, and sendAccost sends an optional gift followed by
 * an audio or text message for each. Last, handleAccostResult or handleAccostError turns the
 * server code into a toast, a recharge dialog and a callback result. The only instance state is
 * invokeAutoLogin, shared by autoLoginSuccess, logout and hasInvokeAutoLogin.
 */
package com.dorvarex.girgir.impl

import account.LoginInfo
import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.FindYouUserPromote
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.db.IMDatabase
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.dialog.NewUserGiftDiamondDialog
import com.dorvarex.girgir.profile.ProfileActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.profile.dialog.NicknameRemarkDialog
import com.dorvarex.girgir.repository.CommonSwitchRepository
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.profile.util.UserHeartbeatUtil
import com.dorvarex.girgir.voicecard.VoiceCardActivity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import gift.GiftSendResult
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import log.LogUtil
import service.ServiceManager
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.util.NetworkUtils
import tv.athena.util.AppContextHolder

@ServiceRegister(serviceInterface = IUserService::class)
class UserServiceImpl : IUserService, AxisLifecycle {
    companion object

    /**
     * Guards autoLoginSuccess against a second run. It becomes true when an auto login starts,
     * returns to false only if the repository login fails or logout runs, and stays true after a
     * successful login.
     */
    private var invokeAutoLogin = false

    override fun querySwitchByScene(sceneType: Int, callback: (MutableList<GirgirUser.ActionSwitchConfig>) -> Unit) {
        UserRepository.querySwitchByScene(sceneType, callback)
    }

    /**
     * 当前用户是否是男用户
     */
    override fun currentIsMale(): Boolean {
        // With no cached user info this returns true, while currentIsFemale returns false, so an
        // unknown user counts as male. Only gender 1 counts as male.
        val userInfo = getCurrentUserInfo() ?: return true
        return userInfo.gender == 1
    }

    /**
     * 当前用户是否女用户
     */
    override fun currentIsFemale(): Boolean {
        // Only gender 0 counts as female. A value such as 2 makes both currentIsMale and
        // currentIsFemale return false.
        val userInfo = getCurrentUserInfo() ?: return false
        return userInfo.gender == 0
    }

    /**
     * 登录成功
     *
     * @param phoneNo  电话
     */
    override fun loginSuccess(userInfo: GirgirUser.UserInfo, phoneNo: String, callback: IDataCallback<GirgirUser.UserInfo>?, gender: Int, clearUserInfoFollowList: Boolean, invitationCode: String) {
        // The repository call takes clearUserInfoFollowList before gender, the reverse of this
        // method's parameter order, so the two are swapped on purpose here.
        UserRepository.loginSuccess2(userInfo, phoneNo, callback, clearUserInfoFollowList, gender, invitationCode)
    }

    override val isPhoneBinded: Boolean
        get() = UserRepository.isPhoneBinded()

    override suspend fun isPhoneBindedBySuspend(): Boolean {
        return UserRepository.isPhoneBindedSuspend()
    }

    /**
     * 获取用户信息
     *
     * @param uid      用户id
     * @param callback 回调
     * @param dataType 数据来源
     */
    override fun getUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?, dataType: IUserService.DataType?, callbackMode: Int): GirgirUser.UserInfo? {
        // Both the synchronous return value, which may be null, and any callback delivery come
        // from UserRepository.getUserInfo2; dataType and callbackMode pass through unchanged.
        return UserRepository.getUserInfo2(uid, callback, dataType, callbackMode)
    }

    override fun getNowTime(): Long {
        // The result is the wall-clock milliseconds plus whatever UserRepository.getLastUid()
        // returns. currentIsNewUser subtracts createTime from this value, so that addend shifts
        // its new-user window; with getLastUid() at 0 the result equals
        // System.currentTimeMillis().
        return System.currentTimeMillis() + UserRepository.getLastUid()
    }

    override fun getPrivilegeFrame(uid: Long): String {
        // Reads the remark alias stored for uid. getPrivilegeBubble reads the remark name instead,
        // updatePrivilegeInfo writes both, and cleanPrivilege clears all remarks.
        return UserRepository.getRemarkAlias(uid)
    }

    override fun getPrivilegeBubble(uid: Long): String {
        return UserRepository.getRemarkName(uid)
    }

    override fun updatePrivilegeInfo(uid: Long, remark: String?, alias: String?) {
        UserRepository.updatePrivilegeInfo(uid, remark, alias)
    }

    override fun cleanPrivilege() {
        UserRepository.clearUserRemarks()
    }

    override fun getTopicTempAuthorize(): Int {
        // Reads the cached switch value without a request. saveTopicTemplateAuthorize is the
        // suspending writer, and its Boolean result comes from the repository.
        return CommonSwitchRepository.topicTemplateAuthorize
    }

    override suspend fun saveTopicTemplateAuthorize(topicTempAuthorize: Int): Boolean {
        return CommonSwitchRepository.saveTopicTemplateAuthorize(topicTempAuthorize)
    }

    override fun isOpenAutoSayHiSendHello(): Boolean {
        return CommonSwitchRepository.autoSayHiSendHello
    }

    override fun isOpenPersonalityRecommend(): Boolean {
        return CommonSwitchRepository.personalityRecommendOpen
    }

    override fun gotoVoiceCard(context: Context) {
        VoiceCardActivity.start(context)
    }

    override fun getUserInfos(uids: LongArray, callback: IDataCallback<List<GirgirUser.UserInfo>>?, dataType: IUserService.DataType) {
        UserRepository.getUserInfos(uids, callback, dataType)
    }

    /**
     * 当前用户是否是伙伴
     */
    override fun currentIsPartner(): Boolean {
        val userInfo = getCurrentUserInfo() ?: return false
        // Requires both gender 0 and the partner flag, so a partner flag on any other gender still
        // gives false. No cached user also gives false.
        return userInfo.gender == 0 && userInfo.partner
    }

    override fun isVip(): Boolean {
        // With no user or no vipLevelInfo the chain yields null, which matches neither level. Only
        // the NORMAL and SENIOR levels count as VIP.
        val vipLevel = getCurrentUserInfo()?.vipLevelInfo?.vipLevel
        return vipLevel == UserVipLevel.NORMAL.level || vipLevel == UserVipLevel.SENIOR.level
    }

    override fun setUserHeartbeatSid(sid: Long) {
        LogUtil.i("UserService", "setUserHeartbeatSid = $sid")
        // The sid is stored on the shared UserHeartbeatUtil object rather than on this instance,
        // so it applies to every caller of the heartbeat.
        UserHeartbeatUtil.sid = sid
    }

    override fun stopUserHeartBeat() {
        UserHeartbeatUtil.stopHeartbeat()
    }

    override fun startUserHeartBeeat() {
        UserHeartbeatUtil.startHeartbeat()
    }

    override fun selfRealNameVerifyStatus(): Boolean {
        return UserRepository.isRealNameVerified()
    }

    override fun isUserVerifyRealName(uid: Long, callback: IDataCallback<GirgirUser.GetSaAuthInfoResp>?) {
        UserRepository.fetchUserRealNameVerifyStatus(uid, callback)
    }

    override suspend fun isUserVerifyRealNameBySuspend(uid: Long): Boolean {
        return UserRepository.isRealNameVerifiedSuspend(uid)
    }

    override fun saveUserInfoToCache(userInfo: GirgirUser.UserInfo) {
        UserRepository.saveUserInfoToCache(userInfo)
    }

    override fun updateCurrentUserVipInfo(vipLevelInfo: GirgirVip.VipLevelInfo?) {
        UserRepository.updateCurrentUserVipInfo(vipLevelInfo)
    }

    override fun userVerifyRealName(): StateFlow<GirgirUser.GetSaAuthInfoResp> {
        return UserRepository.getSaAuthInfoFlow()
    }

    override fun updateCurrentUserIdentifyStatus(state: Int) {
        UserRepository.updateIdentificationStatus(state)
    }

    override fun getCachedRandomAvatarInfo(): GirgirUser.RandomAvatarInfo? {
        return UserRepository.getRandomAvatarInfo()
    }

    override fun clearCachedRandomAvatarInfo() {
        return UserRepository.clearRandomAvatarInfo()
    }

    override fun getLastSpLoginUid(): Long {
        return UserRepository.getLastLoginUid()
    }

    override fun getLastSpLoginGender(): Int {
        return UserRepository.getLastLoginGender()
    }

    override fun save3rdPartyMultiMedia(type: Int, thirdPartyMultiMedia: GirgirUser.ThirdPartyMultiMedia) {
        // The repository's third argument is always null from this entry point.
        UserRepository.save3rdPartyMultiMedia(type, thirdPartyMultiMedia, null)
    }

    override fun getCurrentUserInfo(): GirgirUser.UserInfo? {
        // The per-uid cache entry for the logged-in uid takes precedence. Only when that entry is
        // missing does this fall back to the current-user LiveData value, which can itself be
        // null, so the gender, VIP and new-user checks all treat null as "no user".
        return UserRepository.getUserInfoCache()[LoginInfo.getUid()]
            ?: UserRepository.getCurrentUserInfoLiveData().value
    }

    override fun getCurrentUserInfoLivaData(): LiveData<GirgirUser.UserInfo> {
        return UserRepository.getCurrentUserInfoLiveData()
    }

    override fun obseverUserBindInfos(owner: LifecycleOwner, observer: Observer<List<GirgirUser.UserBindInfo>>) {
        UserRepository.observeUserBindInfos(owner, observer)
    }

    override fun getAccostContent(
        toUid: LongArray,
        scene: Int,
        callback: IDataCallback<FindYouUserPromote.BatchStrikeUpV1Resp>?
    ) {
        UserRepository.oneKeyAccost(toUid, scene, callback)
    }

    override fun isProfileActivity(activity: Activity?): Boolean {
        // True for ProfileActivity or any subclass of it; a null activity gives false.
        return activity is ProfileActivity
    }

    override fun getBaseInfo(callback: IDataCallback<GirgirUser.GetBaseInfosResp>?) {
        UserRepository.getBaseInfos(callback)
    }

    override fun fetchProfileCardInfo(
        toUid: Long,
        callback: (GirgirUser.GetTargetBusinessCardResp) -> Unit
    ) {
        UserRepository.getTargetBusinessCard(toUid, callback)
    }

    override suspend fun querySwitchByScene(scene: Int): MutableList<GirgirUser.ActionSwitchConfig>{
        return UserRepository.querySwitchBySceneAwait(scene)
    }

    override suspend fun getUserInfosSuspend(
        uids: LongArray,
        dataType: IUserService.DataType
    ): List<GirgirUser.UserInfo> {
        // Bridges the callback API into a coroutine that resumes once, from whichever callback
        // fires. A failure resumes with an empty list, so callers cannot tell an error apart from
        // an empty result.
        return suspendCoroutine { cont ->
            UserRepository.getUserInfos(uids, object : IDataCallback<List<GirgirUser.UserInfo>> {
                override fun onDataLoaded(data: List<GirgirUser.UserInfo>) {
                    cont.resume(data)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    cont.resume(mutableListOf<GirgirUser.UserInfo>())
                }
            })
        }
    }

    /**
     * The database read runs on the IO dispatcher. It returns the sessionUid of every session the
     * DAO returns, in that order, and keeps any duplicates.
     */
    override suspend fun getCacheChatUids(): LongArray? = withContext(Dispatchers.IO) {
        IMDatabase.getInstance().sessionDao().fetchSessionWithUsers().map { it.session.sessionUid }.toLongArray()
    }

    override suspend fun getUserIntimacies(uids: LongArray): Map<Long, GirgirNotice.UserIntimacy>? =
        ChatRepository.getUserIntimacyMap(uids)

    override suspend fun queryGiftInteractiveList(): List<GirgirUser.UserInfo>? =
        UserRepository.queryGiftInteractiveListAwait()

    override fun init() {
        // Repository events are registered before the heartbeat utility, and both happen once per
        // init call; unInit undoes neither.
        UserRepository.registerEvents()
        UserHeartbeatUtil.register()
    }

    override fun unInit() {
    }

    override fun currentIsNewUser(): Boolean {
        return getCurrentUserInfo()?.let {
            // The config value is multiplied by 1000 before the comparison. For example, a value
            // of 86400 with createTime 3,600,000 below getNowTime gives 3,600,000 < 86,400,000, so
            // the user is new. With no current user the result is false.
            getNowTime() - it.createTime < AppConfigV2.getInt(AppConfigKey.NEW_USER_AVAILABLE_TIME) * 1000
        } ?: false
    }

    override fun showNewUserGiftDialog(context: Context, uid: Long) {
        // The dialog needs repository toast info and a uid other than the logged-in one. The else
        // branch logs the same "is null" message in both cases.
        if(UserRepository.getToastInfo() != null && uid != LoginInfo.getUid()) {
            NewUserGiftDiamondDialog().withData(UserRepository.getToastInfo()!!, uid).show(context)
        } else {
            LogUtil.i("UserService", "showNewUserGiftDialog UserRepository.newUserGiftToastInfo is null")
        }
    }

    override fun oneKeyAccostListReq(callback: IDataCallback<List<FindYouUserPromote.StrikeUpUserV1>>?) {
        UserRepository.oneKeyAccostList(callback)
    }

    override fun oneKeyAccostReq(context: Context?, toUsers: List<FindYouUserPromote.StrikeUpUserV1>, callback: IDataCallback<Boolean>?) {
        // Each strike-up user becomes a minimal UserInfo holding only uid and nickName, and scene
        // 0 is passed.
        accost(context, toUsers.map { GirgirUser.UserInfo().apply { uid = it.uid; nickName = it.nickName } }, 0, callback)
    }

    override fun accostReq(context: Context?, userInfo: GirgirUser.UserInfo?, scene: Int, callback: IDataCallback<Boolean>?) {
        // A null user fails with -1 before any network or login check runs.
        if (userInfo == null) {
            callback?.onDataNotAvailable(-1, "no user")
            return
        }
        accost(context, listOf(userInfo), scene, callback)
    }

    private fun accost(context: Context?, toUsers: List<GirgirUser.UserInfo>, scene: Int, callback: IDataCallback<Boolean>?) {
        // When offline, the user sees a network toast and the callback fails with -1 before any
        // request is made.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            callback?.onDataNotAvailable(-1, "network error")
            return
        }
        // When the user is not logged in, this opens the login flow and returns without calling
        // the callback, so the caller gets no result for this attempt.
        if (LoginInfo.getUid() == 0L || !LoginInfo.isLoggedIn()) {
            LogUtil.verbose("UserService", "oneKeyAccostReq() not login")
            ServiceManager.getService(ILoginService::class.java)
                ?.login(ContextHolder.getContext(), false)
            return
        }
        // uidsMap holds the users sendAccost writes to (for the one-key accost only uid and
        // nickName). Duplicate uids stay twice in uids but keep only the last entry in the map.
        val uidsMap = mutableMapOf<Long, GirgirUser.UserInfo>()
        val uids = mutableListOf<Long>()
        toUsers.forEach {
            uids.add(it.uid)
            uidsMap[it.uid] = it
        }
        // The one-key accost passes scene 0. If the reply has configs, each one is sent in order
        // before the server code is handled. Without configs, only the server code decides the
        // result.
        UserRepository.oneKeyAccost(uids.toLongArray(), scene, object : IDataCallback<FindYouUserPromote.BatchStrikeUpV1Resp>{
            override fun onDataLoaded(result: FindYouUserPromote.BatchStrikeUpV1Resp) {
                LogUtil.i("UserService", "oneKeyAccostReq success,result:$result")
                // The configs are copied into a mutable list because sendNextAccost consumes it
                // from the front. result.code is judged only after every send succeeds, and the
                // first send failure goes to handleAccostError together with the server code.
                if (result.configs != null && result.configs.isNotEmpty()) {
                    sendNextAccost(context, uidsMap, result.configs.toMutableList(), object : IDataCallback<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            handleAccostResult(context, result.code, result.message, callback)
                        }

                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            handleAccostError(context, result.code, result.message, errorCode, desc, callback)
                        }
                    })
                } else {
                    handleAccostResult(context, result.code, result.message, callback)
                }
            }

            // A failed batch request reports the repository's error through the callback, then
            // shows the generic accost error toast. Neither result handler runs here.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.i("UserService", "oneKeyAccostReq fail,errorCode:$errorCode,desc:$desc")
                callback?.onDataNotAvailable(errorCode, desc)
                ToastUtils.showToastRes(R.string.im_accost_error)
            }
        })
    }

    private fun sendNextAccost(
        context: Context?,
        uidsMap: MutableMap<Long, GirgirUser.UserInfo>,
        list: MutableList<FindYouUserPromote.BatchStrikeUpConfigV1>,
        callback: IDataCallback<Boolean>?
    ){
        // The same list object is passed down every recursion, so removing the head each time
        // walks it in order. For example, three configs are sent as first, second, then third,
        // each starting only after the previous one succeeds.
        if (list.size > 0) {
            val configBean = list.removeAt(0)
            uidsMap[configBean.uid]?.let {
                sendAccost(
                    context,
                    it,
                    configBean.giftId.toInt(),
                    configBean.icon ?: "",
                    configBean.content ?: "",
                    object : IDataCallback<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            // After one send succeeds, the next config runs if any remain;
                            // otherwise the last send's data is reported. A failure stops the
                            // chain, and the remaining configs are never sent.
                            if (list.size > 0) {
                                sendNextAccost(context, uidsMap, list, callback)
                            } else {
                                callback?.onDataLoaded(data)
                            }
                        }

                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            callback?.onDataNotAvailable(errorCode,desc)
                        }
                    },
                    configBean.isAudioMsg,
                    configBean.duration
                )
            }
        }
    }

    private fun sendAccost(
        context: Context?,
        userInfo: GirgirUser.UserInfo,
        giftId: Int,
        giftUrl: String,
        content: String,
        callback: IDataCallback<Boolean>?,
        isAudioMsg: Boolean,
        duration: Int
    ) {
        // A giftId of 0 or less sends only the message. Otherwise the gift goes first, and the
        // message follows only if the gift call succeeds.
        if (giftId <= 0) {
            if (isAudioMsg) {
                sendAccostAudio(userInfo.uid, content, duration, callback)
            } else {
                sendAccostText(userInfo.uid, content, callback)
            }
            return
        }
        ServiceManager.getService(IGiftUIService::class.java)
            ?.sendAccostGift(context, userInfo, giftId,1,  object : IDataCallback<GiftSendResult> {
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogUtil.i("UserService", "sendAccostGift fail,errorCode:$errorCode,desc:$desc")
                    callback?.onDataNotAvailable(errorCode, desc)
                }

                override fun onDataLoaded(giftResult: GiftSendResult) {
                    LogUtil.i("UserService", "sendAccostGift success,giftResult:$giftResult")
                    if (isAudioMsg) {
                        sendAccostAudio(userInfo.uid, content, duration, callback)
                    } else {
                        sendAccostText(userInfo.uid, content, callback)
                    }
                }
            })
    }

    private fun sendAccostAudio(uid: Long, audioUrl: String?, duration: Int, callback: IDataCallback<Boolean>?) {
        ServiceManager.getService(IIMChatService::class.java)
            ?.sendAudio(uid, audioUrl, duration, textCensorSource = 1, callback = object : IDataCallback<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    callback?.onDataLoaded(true)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onDataNotAvailable(errorCode, desc)
                }

            })
    }

    private fun sendAccostText(uid: Long, content: String?, callback: IDataCallback<Boolean>?) {
        ServiceManager.getService(IIMChatService::class.java)
            ?.sendText(
                uid,
                content!!,
                callback = object : IDataCallback<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        callback?.onDataLoaded(true)
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        callback?.onDataNotAvailable(errorCode, desc)
                    }

                },
                textCensorSource = 1
            )
    }

    private fun handleAccostResult(
        context: Context?,
        code: Int,
        message: String,
        callback: IDataCallback<Boolean>?
    ) {
        // Server code 0 shows the success toast and reports true. Code 2012 shows the server's
        // message, code 1001 opens the recharge dialog, and any other code shows the generic error
        // toast; each non-zero code fails the callback with that code and message.
        when (code) {
            0 -> {
                ToastUtils.showToastRes(R.string.im_accost_success)
                callback?.onDataLoaded(true)
            }
            2012 -> {
                ToastUtils.showShortToast(message)
                callback?.onDataNotAvailable(code, message)
            }
            1001 -> {
                showRechargeDialog()
                callback?.onDataNotAvailable(code, message)
            }
            else -> {
                ToastUtils.showToastRes(R.string.im_accost_error)
                callback?.onDataNotAvailable(code, message)
            }
        }
    }

    private fun handleAccostError(
        context: Context?,
        code: Int,
        message: String,
        errorCode: Int,
        desc: String,
        callback: IDataCallback<Boolean>?
    ) {
        // Used when a send in the chain failed. Codes 2012 and 1001 act as in handleAccostResult
        // and report the server code. Every other code, including 0, shows the generic toast and
        // reports the send's errorCode and desc, so a gift failure under server code 0 surfaces
        // the gift error.
        when(code) {
            2012 -> {
                ToastUtils.showShortToast(message)
                callback?.onDataNotAvailable(code, message)
            }
            1001 -> {
                showRechargeDialog()
                callback?.onDataNotAvailable(code, message)
            }
            else -> {
                ToastUtils.showToastRes(R.string.im_accost_error)
                callback?.onDataNotAvailable(errorCode, desc)
            }
        }
    }

    private fun showRechargeDialog() {
        // If no pay UI service is registered, no dialog appears, though the caller has already
        // reported the failure.
        val payService = ServiceManager.getService(IPayUIService::class.java) ?: return
        // The dialog is anchored to the current top activity and tagged with the strike-up pay
        // source. Only a successful charge shows a toast; a failure is just logged, and start and
        // status events are ignored.
        payService.showChargeDialog(
            activity = AppManager.getTopActivity(),
            payCallback = object : IPayCallback<String> {
                override fun onPayStart() {
                }

                override fun onSuccess(result: String?, bean: PayCallBackBean?) {
                    LogUtil.verbose("UserService", "success: $result")
                    ToastUtils.showShortToast(AppContextHolder.appContext.getString(R.string.revenue_charge_ok))
                }

                override fun onFail(code: Int, reason: String?, bean: PayCallBackBean?) {
                    LogUtil.verbose("UserService", "fail: code=$code, reason=$reason")
                }

                override fun onPayStatus(status: PurchaseStatus, bean: PayCallBackBean?) {
                }
            },
            paySource = IPaySource.STRIKE_UP
        )
    }

    override fun autoLoginSuccess(uno: Long, callback: IDataCallback<GirgirUser.UserInfo>?, gender: Int) {
        // The flag is set before the asynchronous login starts. Any repeat call while it is
        // pending, or after it succeeds, returns at once without calling its callback.
        if (invokeAutoLogin) {
            LogUtil.i("UserService", "autoLoginSuccess invokeAutoLogin:$invokeAutoLogin")
            return
        }
        invokeAutoLogin = true
        LogUtil.i("UserService", "autoLoginSuccess uno:$uno")
        UserRepository.loginSuccessByUno(uno, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.i("UserService", "autoLoginSuccess onDataNotAvailable errorCode:$errorCode")
                // Clearing the flag on failure lets a later autoLoginSuccess call retry.
                invokeAutoLogin = false
                callback?.onDataNotAvailable(errorCode, desc)
            }

            override fun onDataLoaded(data: GirgirUser.UserInfo) {
                LogUtil.i("UserService", "autoLoginSuccess onDataLoaded")
                callback?.onDataLoaded(data)
            }
        }, gender)
    }

    override fun hasInvokeAutoLogin(): Boolean {
        return invokeAutoLogin
    }

    override fun updateUserInfo(userInfo: GirgirUser.UserInfo, callback: IDataCallback<GirgirUser.UserInfo>?, userInfoMap: HashMap<String, String>, callUpdate: Boolean, clearAuth: Boolean, sync: Boolean) {
        UserRepository.updateUserInfo(userInfo, callback, userInfoMap, callUpdate, clearAuth, sync)
    }

    override fun logout() {
        LogUtil.i("UserService", "logout invokeAutoLogin:$invokeAutoLogin")
        // Logout forgets the last login uid and re-arms autoLoginSuccess for the next session.
        UserRepository.clearLastLoginUid()
        invokeAutoLogin = false
    }

    override fun sendChannelReportInfo() {
        UserRepository.reportChannel()
    }

    override fun toProfileByUserInfo(
        userInfo: GirgirUser.UserInfo,
        from: String,
        chatFrom: String?
    ) {
        // The user info is cached before navigating. toProfile is called with sid 0, role types
        // "0", and the defaults declared by IUserService for its remaining arguments.
        UserRepository.saveUserInfoToCache(userInfo)
        toProfile(userInfo.uid, 0L, from, chatFrom, "0", "0")
    }

    override fun showNicknameRemarkDialog(context: Context, uid: Long, from: String) {
        // show(uid, from) configures the dialog, and the object it returns is then shown in
        // context.
        NicknameRemarkDialog().show(uid, from).show(context)
    }

    override fun toProfile(
        uid: Long,
        sid: Long?,
        from: String?,
        chatFrom: String?,
        roleType: String?,
        targetRoleType: String?,
        fromCtx: Context?,
        extraMessage: String,
        playType: Int?,
        target: Long?,
        realAnchorUid: Long?,
        roomType: Int?,
        recommendUidList: List<Long>?,
        isFromHome: Boolean?
    ) {
        // When offline, this shows a toast and returns without starting the activity. Otherwise
        // all arguments, including a possibly null fromCtx, go unchanged to ProfileActivity.start.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        LogUtil.i("UserService", "toProfile, uid: $uid, from: $from")
        ProfileActivity.start(
            fromCtx,
            uid,
            from,
            chatFrom,
            roleType,
            targetRoleType,
            sid,
            extraMessage,
            playType,
            target,
            realAnchorUid,
            roomType,
            recommendUidList,
            isFromHome
        )
    }

    override fun observeCurrentUserInfo(
        owner: LifecycleOwner,
        observer: Observer<GirgirUser.UserInfo>
    ) {
        // Observation is bound to owner's lifecycle by the repository, so this adds no handling of
        // its own.
        UserRepository.observeCurrentUserInfo(owner, observer)
    }
}
