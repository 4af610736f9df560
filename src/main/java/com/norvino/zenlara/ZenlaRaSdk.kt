/*
 * Holds process-wide SDK configuration and login state, and drives the HMR chat engine lifecycle.
 * init stores the context, RPC service, app identity and token, and can ask initHummer to
 * configure HMR. That listener creates the group chat channel when the engine reaches Opened and
 * destroys it when it reaches Closed. onAppLogin records the uid and opens the engine, closing an
 * open one first; logout closes it and resets repository state. The BaseReq builders stamp bizType
 * and appName on every request, taking the group id from an argument or from getCurrentGroupId.
 */
package com.norvino.zenlara

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.axis.AxisServices
import app.log.LogFacade
import com.duowan.voice.family.protocol.svc.FamilySvcCommon.BaseReq
import com.syroren.im.Error
import com.syroren.im.HMR
import com.syroren.im.HMR.Completion
import com.syroren.im.HMR.State
import com.syroren.im.HMR.StateListener
import com.syroren.im.model.option.TokenType
import com.syroren.im.service.ChatService
import com.irpcservice.IRPCService
import com.norvino.zenlara.api.IFamilyCall
import com.norvino.zenlara.api.IGroupChatConfigureService
import com.norvino.zenlara.apply.ApplyRepository
import com.norvino.zenlara.chat.ChannelConnectManager
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.service.ZenlaRaService
import com.norvino.zenlara.squaregroup.SquareRepository
import com.yy.spf.ClientSpfCommon
import storage.AppStorage
import strategy.EngineStrategy
import tv.athena.util.AppContextHolder
import tv.athena.util.toast.ToastUtil

@SuppressLint("StaticFieldLeak")
object ZenlaRaSdk {
    /**
     * Only initHummer sets this. After init with initChat false, onAppLogin and logout skip every
     * HMR call.
     */
    private var initialized = false
    private var token: String? = null
    private var rpcService: IRPCService? = null
    /**
     * Zero means no login in this process; getUid then falls back to the persisted uid.
     */
    private var loginUid: Long = 0
    private var appId = 0L
    private var context: Context? = null
    /**
     * Counts failed HMR.open attempts in a row. onAppLogin resets it before a fresh open, and
     * logout resets it too.
     */
    private var retryCount = 0
    private var appName: String? = null // 包名
    /**
     * Stays 1 until init supplies a value, and every built BaseReq carries it.
     */
    private var bizType = 1


    /**
     * 初始化sdk
     * @param context         Context
     * @param appId           appId
     * @param bizType         业务类型
     * @param service         通信层RPC服务
     * @param token           token
     * @param initChat        是否初始化聊天模块
     * @param appName         包名
     */
    fun init(
            context: Context,
            appId: Long,
            bizType: Int,
            service: IRPCService,
            token: String?,
            initChat: Boolean,
            appName: String,
        ) {
        ZenlaRaSdk.context = context
        ZenlaRaSdk.rpcService = service
        ZenlaRaSdk.appId = appId
        ZenlaRaSdk.bizType = bizType
        ZenlaRaSdk.token = token
        ZenlaRaSdk.appName = appName
        LogFacade.info(TAG, "init appId : $appId")
        ZenlaRaService.setRpcService(rpcService!!)
        if (initChat) {
            initHummer(service)
        }
    }

    private const val TAG = "AthVGroup"

    /**
     * 初始化聊天模块
     * @param rpcService  通信层RPC服务
     */
    private fun initHummer(rpcService: IRPCService) {
        LogFacade.info(TAG, "init hummer")
        initialized = true
        HMR.setEngineStrategy(EngineStrategy().setTokenType(TokenType.NEW_UDB_TOKEN))
        HMR.init(getContext(), appId, rpcService)
        HMR.setLogger { _, msg -> LogFacade.info(TAG, msg) }
        HMR.addStateListener(object : StateListener {
            override fun onUpdateHummerState(fromState: State?, toState: State?) {
                LogFacade.info(TAG, "onUpdateHummerState = fromState$fromState toState:$toState")
                // Only Opened and Closed trigger work; Opening and Closing transitions are just
                // logged. If no IGroupChatConfigureService is registered, the safe call skips the
                // channel step.
                if (toState == State.Opened) {
                    //聊天通道初始化
                    val zenlaRaDataManager = AxisServices.get(IGroupChatConfigureService::class.java)
                    zenlaRaDataManager?.initGroupChatChannel()
                } else if (toState == State.Closed) {
                    //聊天通道注销
                    val zenlaRaDataManager = AxisServices.get(IGroupChatConfigureService::class.java)
                    zenlaRaDataManager?.destroyGroupChatChannel()

                }
            }
        })
    }

    fun saveLastLoginUser(uid: Long) {
        // A zero or negative uid is not stored, so the previously saved uid stays in place.
        if (uid > 0) {
            val cfg = AppStorage.configStore()
            cfg?.putLong("KEY_LAST_LOGIN_UID", uid)
            LogFacade.info(TAG, "safeLastLoginUser:$uid")
        }
    }

    /**
     * 获取上次保存的登录用户UID
     * @return 返回登录用户UID
     */
    fun getLastLoginUid(): Long {
        val cfg = AppStorage.configStore()
        // Gives 0 when there is no config store or no uid has been saved.
        return cfg?.getLong("KEY_LAST_LOGIN_UID", 0)?:0
    }

    /**
     * 登录
     * @param uid      登录的uid
     * @param region   区域
     * @param authOtp  登录凭证
     */
    fun onAppLogin(uid: Long, region: String, authOtp: String) {
        LogFacade.info(TAG, "onAppLogin uid：$uid")
        loginUid = uid
        // Runs before the initialized check, so the uid is persisted even when chat was never
        // initialized.
        saveLastLoginUser(uid)
        //初始化家族道具列表
        val familyCallService = AxisServices.get(IFamilyCall::class.java)
        familyCallService?.initFamilyPropsList()
        // The family props list is still initialized above on this early return.
        if (!initialized) return
        if (uid == 0L) {
            LogFacade.info(TAG, "login uid invalid 0")
            return
        }
        // If the engine is Opened, it is closed and then reopened with the new uid from the close
        // callback; retryCount is not reset on this path. If it is Opening, nothing happens and
        // the open already in flight continues.
        if (HMR.getState() == State.Opened || HMR.getState() == State.Opening) {
            if (HMR.getState() == State.Opened) {
                HMR.close(object : Completion {
                    override fun onSuccess() {
                        LogFacade.info(TAG, "HMR.close onSuccess")
                        openHummer(uid, region, authOtp)
                    }

                    override fun onFailed(error: Error?) {
                        LogFacade.info(TAG, "HMR.close onFailed: $error")
                    }
                })
            }
            return
        }
        // Resetting here allows a fresh login three retries.
        retryCount = 0
        openHummer(uid, region, authOtp)
    }

    /**
     * 登出
     */
    fun logout() {
        if (initialized) {
            // This early return also skips the SquareRepository and ApplyRepository resets below.
            if (HMR.getState() == State.Closed || HMR.getState() == State.Closing) {
                LogFacade.info(TAG, "HMR already logout")
                return
            }
            retryCount = 0
            HMR.close(object : Completion {
                override fun onFailed(error: Error?) {
                    LogFacade.info(TAG, "HMR.close onFailed: $error")
                }

                override fun onSuccess() {
                    LogFacade.info(TAG, "HMR.close onSuccess")
                }
            })
        }
        // Runs whether or not chat was initialized.
        SquareRepository.reset()
        ApplyRepository.resetUnDealNum()

    }


    fun getToken(): String? {
        return token
    }

    fun openHummer(uid: Long, region: String, authOtp: String) {
        LogFacade.info(TAG, "realOpen uid：$uid")
        HMR.open(uid, region, object : Completion {
            override fun onFailed(error: Error?) {
                LogFacade.errorMessage(TAG, "startSDK onFailed: $error")
                //失败重连
                if (retryCount < 3) {
                    retryCount++
                    openHummer(uid, region, authOtp)
                } else {
                    ToastUtil.showToast("login error")
                }
            }

            override fun onSuccess() {
                LogFacade.info(TAG, "startSDK onSuccess")
                // Message receiving starts only after a successful open. If it fails, the error is
                // only logged and the engine stays open.
                val chatService = HMR.getService(ChatService::class.java)
                chatService.startReceiveIMMessage(object : Completion {
                    override fun onSuccess() {
                        LogFacade.info(TAG, "startReceiveIMMessage onSuccess")
                    }

                    override fun onFailed(error: Error?) {
                        LogFacade.errorMessage(TAG, "startReceiveIMMessage onFailed $error")
                    }
                })
            }
        })
    }

    fun buildBaseReq(groupId: String?): BaseReq {
        // A null appName is sent as an empty string. A null or empty groupId leaves the group
        // field unset.
        val baseBuilder = BaseReq.newBuilder().setBizType(bizType).setPackageName(appName ?: "")
        if (!groupId.isNullOrEmpty()) {
            baseBuilder.setGroupId(groupId)
        }
        return baseBuilder.build()
    }

    /**
     * 构建携带当前群ID的 BaseReq
     */
    fun buildBaseReqWithCurrentGroup(): BaseReq {
        val baseBuilder = BaseReq.newBuilder().setBizType(bizType).setPackageName(appName ?: "")
        // Unlike buildBaseReq, the group comes from getCurrentGroupId's lookup chain and not from
        // a caller argument.
        val groupId = getCurrentGroupId()
        if (!groupId.isNullOrEmpty()) {
            baseBuilder.setGroupId(groupId)
        }
        return baseBuilder.build()
    }

    fun buildSpfRequest(groupId: String?): ClientSpfCommon.BaseReq {
        // Same fields as buildBaseReq, but it builds the ClientSpfCommon request type.
        val builder = ClientSpfCommon.BaseReq.newBuilder().setBizType(bizType).setPackageName(appName ?: "")
        if (!groupId.isNullOrEmpty()) {
            builder.setGroupId(groupId)
        }
        return builder.build()
    }

    /**
     * 构建携带当前群ID的 SPF Common
     */
    fun buildSpfRequestWithCurrentGroup(): ClientSpfCommon.BaseReq {
        val builder = ClientSpfCommon.BaseReq.newBuilder().setBizType(bizType).setPackageName(appName ?: "")
        val groupId = getCurrentGroupId()
        if (!groupId.isNullOrEmpty()) {
            builder.setGroupId(groupId)
        }
        return builder.build()
    }

    /**
     * 获取当前群ID，优先从聊天通道获取，其次从缓存获取
     */
    fun getCurrentGroupId(): String? {
        // 优先从第一个聊天通道获取频道ID
        val channelId = ChannelConnectManager.getFirstChannelId()
        // Checks three sources in order: the first live chat channel, the cached current channel
        // id, then the recover group id. The first non-empty one wins.
        if (!TextUtils.isEmpty(channelId)) {
            return channelId
        }
        
        // 如果聊天通道不存在，从缓存取
        val curGroupChatDataCachePool = CurGroupChatDataCachePool
        val cachedChannelId = curGroupChatDataCachePool.currentChannelId
        if (!TextUtils.isEmpty(cachedChannelId)) {
            LogFacade.info(TAG, "getGroupId from cache $cachedChannelId")
            return cachedChannelId
        }
        
        val recoverGroupId = curGroupChatDataCachePool.recoverGroupId
        if (!TextUtils.isEmpty(recoverGroupId)) {
            LogFacade.info(TAG, "getGroupId from recoverGroupId $recoverGroupId")
            return recoverGroupId
        }
        
        // When all three sources are empty, the channel value is returned as it came, null or
        // empty. The builders treat either case as having no group.
        return channelId
    }

    fun getUid(): Long {
        // Prefers the uid from this process's login and otherwise uses the last saved one, which
        // is 0 if none was saved.
        return if (loginUid > 0) {
            loginUid
        } else {
            getLastLoginUid()
        }
    }

    fun getAppName(): String? {
        return appName
    }

    fun getContext(): Context {
        // Before init has set a context, the value of AppContextHolder.appContext is returned instead.
        return context ?: AppContextHolder.appContext
    }

    fun getBizType(): Int {
        return bizType
    }
}
