/*
 * Holds the app's user data in memory: infos by uid, the signed-in user as LiveData, bind infos,
 * real-name state, remark names and a few single values. It sends the girgirUser (and some
 * findYouUserPromote) requests that fill them. Every info that comes in goes through
 * saveUserInfoToCache, which also updates the current-user LiveData when the uid is the signed-in
 * one. After a login, a bind-phone or an unbind event, the bus handlers re-fetch the current user,
 * bind infos or password state. They only receive events once registerEvents has subscribed this
 * object. The last login's uid and gender are kept in SharedPreferences.
 */
package com.dorvarex.girgir.repository

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.log.LogFacade
import auth.IdGenerator
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.LoginBindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.UnBindThirdPartSuccessEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.google.protobuf.nano.MessageNano
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import login.LoginSuccessEvent
import push.PushMessage
import rpc.ServiceResponse
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.AppContextHolder

/**
 * The users the app knows, above all the signed-in one: a cache of user infos by uid, the current
 * user as LiveData, and the requests of service girgirUser that read and change them. The
 * subscription to the bus (UserRepository$$SlyBinder) starts with [registerEvents].
 */
object UserRepository {
    const val tag = "UserRepository"
    private const val SERVER = "girgirUser"
    private const val PREFS = "user_repository"

    /**
     * Keyed by uid and written by saveUserInfoToCache. getUserInfoCache hands out this same map,
     * so callers can change it directly.
     */
    private val userInfoCache = ConcurrentHashMap<Long, GirgirUser.UserInfo>()
    private val currentUserInfoLiveData = MutableLiveData<GirgirUser.UserInfo>()
    /**
     * Maps uid to bind infos; isPhoneBinded reads the current uid's entry and getUserBindInfoMap
     * returns the map itself.
     */
    private val userBindInfoMap = ConcurrentHashMap<Long, List<GirgirUser.UserBindInfo>>()
    private val userBindInfosLiveData = MutableLiveData<List<GirgirUser.UserBindInfo>>()
    /**
     * Starts as an empty response whose authStatus is the proto default 0, so isRealNameVerified
     * is false until the current user's status has been fetched.
     */
    private val saAuthInfoFlow = MutableStateFlow(GirgirUser.GetSaAuthInfoResp())
    /**
     * Remark names and aliases by uid; a missing uid reads as "" through the getters.
     */
    private val remarkNames = ConcurrentHashMap<Long, String>()
    private val remarkAliases = ConcurrentHashMap<Long, String>()

    /** Server time minus local time, from the last heartbeat answer. */
    private var timeGap = 0L
    /**
     * Written only by setInitialized.
     */
    private var passwordSet = false
    private var toastInfo: FindYouUserPromote.ToastInfo? = null
    private var randomAvatarInfo: GirgirUser.RandomAvatarInfo? = null
    /**
     * Holds what Sly.subscribe returned; if it returned false, the next registerEvents call tries
     * again.
     */
    private var registered = false

    fun registerEvents() {
        // Repeated calls after a successful subscription do nothing, so this object is subscribed
        // once.
        if (!registered) registered = Sly.subscribe(this)
    }

    // ---- cache and current user ----

    fun getUserInfoCache(): MutableMap<Long, GirgirUser.UserInfo> = userInfoCache

    /**
     * Returns the backing MutableLiveData itself, so any holder can also set its value.
     */
    fun getCurrentUserInfoLiveData(): MutableLiveData<GirgirUser.UserInfo> = currentUserInfoLiveData

    fun observeCurrentUserInfo(owner: LifecycleOwner, observer: Observer<GirgirUser.UserInfo>) {
        currentUserInfoLiveData.observe(owner, observer)
    }

    /** Keeps [info]; when it is the signed-in user it becomes the current user info. */
    fun saveUserInfoToCache(info: GirgirUser.UserInfo) {
        userInfoCache[info.uid] = info
        // Uid 0 never becomes the current user, even when currentUid() is 0 before sign-in.
        if (info.uid != 0L && info.uid == IdGenerator.currentUid()) {
            setCurrent(info)
        }
    }

    private fun setCurrent(info: GirgirUser.UserInfo) {
        // LiveData allows setValue only on the main thread. Other threads use postValue, which
        // delivers later and keeps only the last of several quick posts.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            currentUserInfoLiveData.value = info
        } else {
            currentUserInfoLiveData.postValue(info)
        }
    }

    fun updateCurrentUserVipInfo(info: GirgirVip.VipLevelInfo?) {
        // Does nothing if the current user is not cached. Otherwise it changes the cached object
        // in place and re-sets it so observers run again.
        val user = userInfoCache[IdGenerator.currentUid()] ?: return
        user.vipLevelInfo = info
        setCurrent(user)
    }

    fun updateIdentificationStatus(state: Int) {
        val user = userInfoCache[IdGenerator.currentUid()] ?: return
        user.identificationStatus = state
        setCurrent(user)
    }

    // ---- reading user infos ----

    /**
     * The cached info of [uid]. With callbackMode 1 a cached info answers [callback] at once;
     * otherwise, and when nothing is cached, the server is asked and [callback] gets its answer.
     */
    fun getUserInfo2(
        uid: Long,
        callback: IDataCallback<GirgirUser.UserInfo>?,
        dataType: IUserService.DataType?,
        callbackMode: Int
    ): GirgirUser.UserInfo? {
        // Example: with uid 7 cached, callbackMode 1 and a callback, the callback fires at once
        // and no request is sent. With mode 0, the cached info is returned now and the callback
        // later gets the server's answer. A null callback always leads to a request.
        val cached = userInfoCache[uid]
        if (cached != null && callback != null && callbackMode == 1) {
            callback.onDataLoaded(cached)
            return cached
        }
        getUserInfos(longArrayOf(uid), object : IDataCallback<List<GirgirUser.UserInfo>> {
            override fun onDataLoaded(data: List<GirgirUser.UserInfo>) {
                // The answer may lack the asked uid; that case is reported as code -1.
                val info = data.firstOrNull { it.uid == uid }
                if (info != null) callback?.onDataLoaded(info)
                else callback?.onDataNotAvailable(-1, "no user $uid")
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                callback?.onDataNotAvailable(code, msg)
            }
        }, dataType ?: IUserService.DataType.BASE_VIP_INFO)
        return cached
    }

    fun refreshUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>?) {
        // Mode 0 skips the cache shortcut, so this always asks the server, and it asks for
        // ALL_INFO.
        getUserInfo2(uid, callback, IUserService.DataType.ALL_INFO, 0)
    }

    fun getUserInfos(
        uids: LongArray,
        callback: IDataCallback<List<GirgirUser.UserInfo>>?,
        dataType: IUserService.DataType = IUserService.DataType.BASE_VIP_INFO
    ) {
        val req = GirgirUser.GetUserInfosReq()
        req.uids = uids
        req.dataType = dataType.value
        // Every returned info is cached before the callback runs, so the current user's LiveData
        // may change first.
        send("getUserInfos", req, { GirgirUser.GetUserInfosResp() }, { it.code }, { it.message },
            onSuccess = { resp ->
                val infos = resp.userInfos.toList()
                infos.forEach { saveUserInfoToCache(it) }
                callback?.onDataLoaded(infos)
            },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    // ---- changing the current user ----

    /**
     * Sends the edited [userInfo] with the edited [fields]; on code 0 the answer (or the sent info)
     * becomes the cached current user.
     */
    fun updateUserInfo(
        userInfo: GirgirUser.UserInfo,
        callback: IDataCallback<GirgirUser.UserInfo>?,
        fields: HashMap<String, String>,
        updatePhotoWall: Boolean = false,
        updateInterests: Boolean = false,
        updatePersonalities: Boolean = false
    ) {
        val req = GirgirUser.UpdateUserInfoReq()
        req.userInfo = userInfo
        req.fields = fields
        req.updatePhotoWall = updatePhotoWall
        req.updateInterests = updateInterests
        req.updatePersonalities = updatePersonalities
        // If the answer carries no user info, the info that was sent is cached and posted,
        // together with a userinfo.ChannelServiceImpl built from it on the bus.
        send("updateUserInfo", req, { GirgirUser.UpdateUserInfoResp() }, { it.code }, { it.message },
            onSuccess = { resp ->
                val info = resp.userInfo ?: userInfo
                saveUserInfoToCache(info)
                Sly.post(userinfo.ChannelServiceImpl(info))
                callback?.onDataLoaded(info)
            },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    // ---- login ----

    fun loginSuccess2(
        userInfo: GirgirUser.UserInfo,
        phoneNo: String,
        callback: IDataCallback<GirgirUser.UserInfo>?,
        clearUserInfoFollowList: Boolean,
        gender: Int,
        invitationCode: String
    ) {
        val req = GirgirUser.LoginReq()
        req.userInfo = userInfo
        req.phoneNo = phoneNo
        req.gender = gender
        req.invitationCode = invitationCode
        // loginSuccess2 and loginSuccessByUno differ only in the request fields they fill; both
        // share the login sender.
        login(req, callback)
    }

    fun loginSuccessByUno(uno: Long, callback: IDataCallback<GirgirUser.UserInfo>?, gender: Int) {
        val req = GirgirUser.LoginReq()
        req.uno = uno
        req.gender = gender
        login(req, callback)
    }

    private fun login(req: GirgirUser.LoginReq, callback: IDataCallback<GirgirUser.UserInfo>?) {
        // If the answer has no user info, a bare info with only the current uid is cached, so the
        // current-user LiveData gets an almost empty value.
        send("login", req, { GirgirUser.LoginResp() }, { it.code }, { it.message },
            onSuccess = { resp ->
                val info = resp.userInfo ?: GirgirUser.UserInfo().also { it.uid = IdGenerator.currentUid() }
                saveUserInfoToCache(info)
                prefs().edit().putLong("last_uid", info.uid).putInt("last_gender", info.gender).apply()
                callback?.onDataLoaded(info)
            },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    /**
     * Returns 0 when no login has been saved or the entry was cleared.
     */
    fun getLastLoginUid(): Long = prefs().getLong("last_uid", 0L)

    /**
     * Returns -1 when no gender has been saved.
     */
    fun getLastLoginGender(): Int = prefs().getInt("last_gender", -1)

    fun clearLastLoginUid() {
        prefs().edit().remove("last_uid").remove("last_gender").apply()
    }

    /**
     * Uses the private preferences file user_repository; the edits above use apply, which writes
     * in the background.
     */
    private fun prefs() = AppContextHolder.getAppContext()
        .getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE)

    // ---- bus events ----

    @MessageBinding
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        LogFacade.info(tag, "onLoginSuccessEvent $event")
        // After a login, three separate requests run: full info, bind infos and the password flag.
        // Their answers may arrive in any order.
        refreshUserInfo(IdGenerator.currentUid(), null)
        getUserBindInfos()
        queryIsSetPassword()
    }

    @MessageBinding
    fun onUpdateUserInfoEvent(message: PushMessage) {
        // The message's contents are not read; any call with a PushMessage re-fetches the current
        // user's full info.
        refreshUserInfo(IdGenerator.currentUid(), null)
    }

    @MessageBinding
    fun onLoginBindPhoneSuccessEvent(event: LoginBindPhoneSuccessEvent) = getUserBindInfos()

    @MessageBinding
    fun onUnBindThirdPartSuccessEvent(event: UnBindThirdPartSuccessEvent) = getUserBindInfos()

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) = getUserBindInfos()

    // ---- bind infos, password, real name ----

    fun getUserBindInfoMap(): MutableMap<Long, List<GirgirUser.UserBindInfo>> = userBindInfoMap

    fun getUserBindInfosLiveData(): MutableLiveData<List<GirgirUser.UserBindInfo>> = userBindInfosLiveData

    fun observeUserBindInfos(owner: LifecycleOwner, observer: Observer<List<GirgirUser.UserBindInfo>>) {
        userBindInfosLiveData.observe(owner, observer)
    }

    fun getUserBindInfos() {
        // Answers go to GetUserBindInfosCallback; this object does no result handling for them
        // here.
        GirGirRpcService.sendRequest(request("getUserBindInfos", GirgirUser.GetUserBindInfosReq()), GetUserBindInfosCallback())
    }

    /** A bound phone is a bind info of platform 0 with status 1. */
    fun isPhoneBinded(): Boolean =
        userBindInfoMap[IdGenerator.currentUid()]?.any { it.platform == 0 && it.status == 1 } ?: false

    /**
     * Reads only the in-memory map and never suspends or sends a request.
     */
    suspend fun isPhoneBindedSuspend(): Boolean = isPhoneBinded()

    fun queryIsSetPassword() {
        GirGirRpcService.sendRequest(request("isSetPassword", GirgirUser.IsSetPasswordReq()), IsSetPasswordCallback())
    }

    /**
     * Stores the flag it is given.
     */
    fun setInitialized(isSetPassword: Boolean) {
        passwordSet = isSetPassword
    }

    fun getSaAuthInfoFlow(): StateFlow<GirgirUser.GetSaAuthInfoResp> = saAuthInfoFlow

    /** authStatus 1 is verified. */
    fun isRealNameVerified(): Boolean = saAuthInfoFlow.value.let { it.uid == IdGenerator.currentUid() && it.authStatus == 1 }

    fun fetchUserRealNameVerifyStatus(uid: Long, callback: IDataCallback<GirgirUser.GetSaAuthInfoResp>?) {
        val req = GirgirUser.GetSaAuthInfoReq()
        req.uid = uid
        // Only an answer about the current uid updates the flow; answers about other uids reach
        // only the callback.
        send("getSaAuthInfo", req, { GirgirUser.GetSaAuthInfoResp() }, { it.code }, { it.message },
            onSuccess = { resp ->
                if (uid == IdGenerator.currentUid()) saAuthInfoFlow.value = resp
                callback?.onDataLoaded(resp)
            },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    /**
     * A failed request resumes with false, so false means either unverified or unknown. Each path
     * resumes exactly once.
     */
    suspend fun isRealNameVerifiedSuspend(uid: Long): Boolean = suspendCoroutine { cont ->
        fetchUserRealNameVerifyStatus(uid, object : IDataCallback<GirgirUser.GetSaAuthInfoResp> {
            override fun onDataLoaded(data: GirgirUser.GetSaAuthInfoResp) = cont.resume(data.authStatus == 1)
            override fun onDataNotAvailable(code: Int, msg: String) = cont.resume(false)
        })
    }

    // ---- remarks (privilege names) ----

    fun getRemarkName(uid: Long): String = remarkNames[uid] ?: ""

    fun getRemarkAlias(uid: Long): String = remarkAliases[uid] ?: ""

    fun updatePrivilegeInfo(uid: Long, remark: String?, alias: String?) {
        // A null remark or alias removes the stored entry instead of storing null.
        if (remark != null) remarkNames[uid] = remark else remarkNames.remove(uid)
        if (alias != null) remarkAliases[uid] = alias else remarkAliases.remove(uid)
    }

    fun clearUserRemarks() {
        remarkNames.clear()
        remarkAliases.clear()
    }

    /** Sets the remark name of [uid]; on code 0 the cached info of [uid] takes it. */
    fun modifyRemarkName(uid: Long, remarkName: String, callback: (code: Int, message: String) -> Unit) {
        val req = GirgirUser.ModifyUserRemarkNameReq()
        req.targetUid = uid
        req.remarkName = remarkName
        GirGirRpcService.sendRequest(request("modifyUserRemarkName", req), ModifyRemarkNameCallback { code, message ->
            if (code == 0) userInfoCache[uid]?.remarkName = remarkName
            callback(code, message)
        })
    }

    // ---- switches, cards, base infos ----

    fun querySwitchByScene(scene: Int, callback: (MutableList<GirgirUser.ActionSwitchConfig>) -> Unit) {
        val req = GirgirUser.QuerySwitchBySceneReq()
        req.scene = scene
        send("querySwitchByScene", req, { GirgirUser.QuerySwitchBySceneResp() }, { it.code }, { it.message },
            onSuccess = { callback(it.configs.toMutableList()) },
            onFail = { _, _ -> callback(mutableListOf()) })
    }

    suspend fun querySwitchBySceneAwait(scene: Int): MutableList<GirgirUser.ActionSwitchConfig> =
        suspendCoroutine { cont -> querySwitchByScene(scene) { cont.resume(it) } }

    fun getBaseInfos(callback: IDataCallback<GirgirUser.GetBaseInfosResp>?) {
        GirGirRpcService.sendRequest(request("getBaseInfos", GirgirUser.GetBaseInfosReq()), GetBaseInfosCallback(callback))
    }

    fun getTargetBusinessCard(toUid: Long, callback: (GirgirUser.GetTargetBusinessCardResp) -> Unit) {
        val req = GirgirUser.GetTargetBusinessCardReq()
        req.toUid = toUid
        // The callback runs only when a non-null response arrives, so the caller hears nothing on
        // failure.
        GirGirRpcService.sendRequest(request("getTargetBusinessCard", req), FetchProfileCardCallback { it?.let(callback) })
    }

    fun save3rdPartyMultiMedia(type: Int, media: GirgirUser.ThirdPartyMultiMedia, callback: IDataCallback<Int>?) {
        val req = GirgirUser.Save3rdPartyMultiMediaReq()
        req.type = type
        req.thirdPartyMultiMedia = media
        GirGirRpcService.sendRequest(request("save3rdPartyMultiMedia", req), Save3rdPartyMultiMediaCallback(callback, media))
    }

    fun saveYouthMode(mode: GirgirUser.YouthMode, callback: IDataCallback<GirgirUser.SaveYouthModeResp>?) {
        val req = GirgirUser.SaveYouthModeReq()
        req.youthMode = mode
        send("saveYouthMode", req, { GirgirUser.SaveYouthModeResp() }, { it.code }, { it.message },
            onSuccess = { callback?.onDataLoaded(it) },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) })
    }

    /** The users the current user most often exchanges gifts with; null when the request fails. */
    suspend fun queryGiftInteractiveListAwait(): List<GirgirUser.UserInfo>? = suspendCoroutine { cont ->
        send("queryGiftInteractiveList", GirgirUser.QueryGiftInteractiveListReq().apply { limit = 20 },
            { GirgirUser.QueryGiftInteractiveListResp() }, { it.code }, { it.message },
            onSuccess = { cont.resume(it.userInfos.toList()) },
            onFail = { _, _ -> cont.resume(null) })
    }

    fun getRandomAvatarInfo(): GirgirUser.RandomAvatarInfo? = randomAvatarInfo

    /** Fetches the random avatars the registration form offers; [done] runs once they are in or failed. */
    fun fetchRandomAvatarInfo(done: () -> Unit) {
        // done runs on success and on failure. A failure keeps any earlier randomAvatarInfo, which
        // only clearRandomAvatarInfo resets.
        send("getRandomAvatarInfo", GirgirUser.GetRandomAvatarInfoReq(), { GirgirUser.GetRandomAvatarInfoResp() },
            { it.code }, { it.message },
            onSuccess = { randomAvatarInfo = it.randomAvatarInfo; done() },
            onFail = { _, _ -> done() })
    }

    fun clearRandomAvatarInfo() {
        randomAvatarInfo = null
    }

    fun reportChannel() {
        val req = GirgirUser.ChannelReportReq()
        GirGirRpcService.sendRequest(request("channelReport", req), ChannelReportCallback())
    }

    // ---- heartbeat and server time ----

    fun sendUserHeartbeat(sid: Long) {
        val req = GirgirUser.UserHeartbeatReq()
        req.sid = sid
        GirGirRpcService.sendRequest(request("userHeartbeat", req), UserHeartbeatCallback())
    }

    /**
     * Returns the stored timeGap value.
     */
    fun getLastUid(): Long = timeGap

    fun setLastUid(gap: Long) {
        timeGap = gap
    }

    // ---- accost and new-user gift (findYouUserPromote) ----

    fun oneKeyAccost(uids: LongArray, scene: Int, callback: IDataCallback<FindYouUserPromote.BatchStrikeUpV1Resp>?) {
        val req = FindYouUserPromote.BatchStrikeUpV1Req()
        req.toUids = uids
        req.scene = scene
        // codeOf always gives 0, so every decoded answer goes to onSuccess whatever its code is.
        // This call goes to the findYouUserPromote service.
        send("batchStrikeUpV1", req, { FindYouUserPromote.BatchStrikeUpV1Resp() }, { 0 }, { it.message },
            onSuccess = { callback?.onDataLoaded(it) },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) }, server = "findYouUserPromote")
    }

    fun oneKeyAccostList(callback: IDataCallback<List<FindYouUserPromote.StrikeUpUserV1>>?) {
        val req = FindYouUserPromote.BatchStrikeUpV1Req()
        // Each returned config becomes a StrikeUpUserV1 that holds only its uid.
        send("batchStrikeUpV1", req, { FindYouUserPromote.BatchStrikeUpV1Resp() }, { it.code }, { it.message },
            onSuccess = { resp ->
                callback?.onDataLoaded(resp.configs.map { c ->
                    FindYouUserPromote.StrikeUpUserV1().also { it.uid = c.uid }
                })
            },
            onFail = { code, msg -> callback?.onDataNotAvailable(code, msg) }, server = "findYouUserPromote")
    }

    fun getToastInfo(): FindYouUserPromote.ToastInfo? = toastInfo

    fun setToastInfo(info: FindYouUserPromote.ToastInfo?) {
        toastInfo = info
    }

    fun queryGiftToast() {
        GirGirRpcService.sendRequest(
            request("queryGiftToast", FindYouUserPromote.QueryGiftToastReq(), "findYouUserPromote"),
            QueryGiftToastCallback()
        )
    }

    /** [callback] gets the answer's code, -1 when the request failed. */
    fun releaseGiftForNewUser(callback: (Int) -> Unit) {
        // Because codeOf always gives 0, every answer reaches onSuccess, and the callback gets the
        // response's own code. Only a transport failure gives -1.
        send("releaseGiftForNewUser", GirgirUser.ReleaseGiftForNewUserReq(), { GirgirUser.ReleaseGiftForNewUserResp() },
            { 0 }, { it.message },
            onSuccess = { callback(it.code) },
            onFail = { _, _ -> callback(-1) })
    }

    // ---- sending ----

    private fun request(function: String, req: MessageNano, server: String = SERVER): RpcRequest<MessageNano> {
        // Builds a request for the given function; the server defaults to girgirUser.
        val request = RpcRequest<MessageNano>()
        request.setFunctionName(function)
        request.setServerName(server)
        request.setReqParam(req)
        return request
    }

    /** Sends [req]; code 0 goes to [onSuccess], any other code and a failed request to [onFail]. */
    private fun <R : MessageNano> send(
        function: String,
        req: MessageNano,
        factory: () -> R,
        codeOf: (R) -> Int,
        messageOf: (R) -> String?,
        onSuccess: (R) -> Unit,
        onFail: (Int, String) -> Unit,
        server: String = SERVER
    ) {
        // Logs every decoded code. A null message becomes "", and a transport failure passes the
        // failure's code and message to onFail.
        GirGirRpcService.sendRequest(request(function, req, server), object : GirGirRpcService.CallBack<R> {
            // Supplies a new, empty response object of type R for this call.
            override fun get(): R = factory()

            override fun onMessageSuccess(response: ServiceResponse<R>) {
                val rsp = response.rsp
                val code = codeOf(rsp)
                LogFacade.info(tag, "$function code $code")
                if (code == 0) onSuccess(rsp) else onFail(code, messageOf(rsp) ?: "")
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(tag, "$function failed ${errorCode.code} ${errorCode.message} $e")
                onFail(errorCode.code, errorCode.message)
            }
        })
    }
}
