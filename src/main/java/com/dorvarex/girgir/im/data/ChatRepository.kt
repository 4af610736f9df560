/*
 * Singleton data layer for the chat screens that turns UI needs into server RPC calls. Most
 * methods build a protobuf-nano request, name a server and function on an RpcRequest, and send it
 * in one of two ways. The first is GirGirRpcService.send, which returns at once and hands the
 * reply to a per-endpoint callback object. The second is a suspend call through
 * RequestHelper.request, which returns a Result2 or its value. A few suspend methods bridge the
 * callback style into coroutines by passing their continuation to the callback object. Shared
 * state is small: an intimacy map, a topic-list LiveData, and the session and user services read
 * for uid and gender.
 */
package com.dorvarex.girgir.im.data

import auth.UserSession
import axis.ServiceHub
import com.girgir.proto.imdock.nano.Imdock
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.payRelation.nano.PayRelationClient
import com.girgir.proto.relation.nano.Guard
import com.girgir.proto.svc.implay.nano.Implay
import com.girgir.proto.svc.notice.nano.Notice
import com.girgir.proto.svc.revenue.nano.Revenue
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.service.request.ContinuationHolder
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RequestHelper
import com.dorvarex.girgir.service.request.Result2
import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.nano.SpfImdock
import com.yy.spf.proto.nano.SpfMission
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import log.LogUtil

/**
 * im数据处理层
 */
object ChatRepository {

    /**
     * Insertion-ordered map from String keys to Long values, public and mutable. No method in this
     * object reads or writes it, so its contents depend entirely on outside callers.
     */
    val userIntimacyCache: MutableMap<String, Long> = LinkedHashMap()
    /**
     * Private holder for topic lists keyed by Int. It starts as an empty HashMap, so observers see
     * a non-null empty map before anything is loaded. Outside code reaches it only through
     * allImTopListData().
     */
    private val allImTopListData: SafeLiveData<Map<Int, FindYouYrpcNotice.ImTopicWrapperListBean>> =
        SafeLiveData(hashMapOf())
    /**
     * Log tag used by every LogUtil call in this object. Because it is const, other code can also
     * use it as a compile-time constant.
     */
    const val TAG = "ChatRepository"

    /**
     * Computed getter with no backing field: each read returns the same fixed string literal, so
     * nothing can change it at runtime.
     */
    val countryKey: String get() = "cn/private/share"

    /**
     * Returns the same SafeLiveData instance on every call, so all callers observe one shared
     * holder. Kotlin allows this function to share its name with the private property.
     */
    fun allImTopListData() = allImTopListData

    /**
     * Suspends until RequestHelper.request finishes, logs the Result2 and returns it unchanged, so
     * callers must handle both Success and Failure themselves. The first lambda gives
     * RequestHelper an empty response instance; the other two read that response's code and
     * message fields.
     */
    suspend fun queryPayRelationPriceInfo(targetUid: Long): Result2<PayRelationClient.QueryPayRelationPriceInfoResp> {
        val req = PayRelationClient.QueryPayRelationPriceInfoReq().apply { this.targetUid = targetUid }
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryPayRelationPriceInfo")
            setServerName("payRelationClient")
            setReqParam(req)
        }
        val result = RequestHelper.request<PayRelationClient.QueryPayRelationPriceInfoResp>(
            rpcRequest,
            { PayRelationClient.QueryPayRelationPriceInfoResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "queryPayRelationPriceInfo result = $result")
        return result
    }

    /**
     * Returns as soon as the request is handed to GirGirRpcService; the reply reaches the caller's
     * lambda only through QueryHighPotentialListCallback. The request body is an empty
     * QueryHighPotentialEntranceReq, the same type queryHighPotentialEntrance sends under a
     * different function name.
     */
    fun queryHighPotentialList(callback: ((Boolean, List<GirgirNotice.HighPotentialItem>) -> Unit)) {
        LogUtil.info(TAG, "queryHighPotentialList start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("queryHighPotentialList")
                setReqParam(GirgirNotice.QueryHighPotentialEntranceReq())
            },
            QueryHighPotentialListCallback(callback)
        )
    }


    /**
     * Takes no input and gives the caller no callback. Whatever the server returns is handled only
     * inside MaleQuickReplyGivegiftCountCallback, so callers get no signal of success or failure
     * from this call.
     */
    fun maleQuickReplyGivegiftCount() {
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirRevenue")
                setFunctionName("maleQuickReplyGivegiftCount")
                setReqParam(GirgirRevenue.MaleQuickReplyGivegiftCountReq())
            },
            MaleQuickReplyGivegiftCountCallback()
        )
    }

    /**
     * suspendCoroutine keeps the caller suspended until QueryMaleQuickReplyDataCallback resumes
     * cont. Unlike suspendCancellableCoroutine, cancelling the calling coroutine does not end this
     * wait. If cont were never resumed, the caller would stay suspended for good.
     */
    suspend fun queryMaleQuickReplyData(uid: Long): GirgirRevenue.QueryMaleQuickReplyDataResp? =
        suspendCoroutine { cont ->
            val req = GirgirRevenue.QueryMaleQuickReplyDataReq()
            req.uid = uid
            GirGirRpcService.send(
                RpcRequest().apply {
                    setServerName("girgirRevenue")
                    setFunctionName("queryMaleQuickReplyData")
                    setReqParam(req)
                },
                QueryMaleQuickReplyDataCallback(cont)
            )
        }


    /**
     * page and size are copied into the request without checks. The starting page number and any
     * size limit are therefore whatever the server applies. The callback's three values are
     * produced by QueryCallRecordCallback, not here.
     */
    fun queryCallRecord(
        page: Int,
        size: Int,
        callback: ((Boolean, ArrayList<GirgirLiveplay.CallRecordItem>, String) -> Unit)
    ) {
        LogUtil.info(TAG, "queryCallRecord start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirLivePlay")
                setFunctionName("queryCallRecord")
                setReqParam(GirgirLiveplay.QueryCallRecordReq().apply {
                    this.page = page
                    this.size = size
                })
            },
            QueryCallRecordCallback(callback)
        )
    }

    /**
     * Sends an empty QueryRecommendCallReq, so the reply depends only on the session the RPC layer
     * sends with. The caller's lambda is wrapped and invoked by QueryRecommendCallCallback.
     */
    fun queryRecommendCall(callback: ((Boolean, ArrayList<GirgirLiveplay.RecommendCallItem>, String) -> Unit)) {
        LogUtil.info(TAG, "queryRecommendCall start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirLivePlay")
                setFunctionName("queryRecommendCall")
                setReqParam(GirgirLiveplay.QueryRecommendCallReq())
            },
            QueryRecommendCallCallback(callback)
        )
    }

    /**
     * Uses the same empty request object as queryHighPotentialList but calls
     * queryHighPotentialEntrance. The reply is reduced to the single Boolean the wrapped callback
     * receives.
     */
    fun queryHighPotentialEntrance(callback: ((Boolean) -> Unit)) {
        LogUtil.info(TAG, "queryHighPotentialEntrance start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("queryHighPotentialEntrance")
                setReqParam(GirgirNotice.QueryHighPotentialEntranceReq())
            },
            QueryHighPotentialEntranceCallback(callback)
        )
    }

    /**
     * The request carries no fields, so the target of the lookup is not chosen by the caller. The
     * four-value callback is filled in by QueryTop1GuardMeCallback.
     */
    fun queryTop1GuardMe(callback: ((Boolean, Guard.GuardUserInfo?, Boolean, String) -> Unit)) {
        LogUtil.info(TAG, "queryTop1GuardMe start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouRelation")
                setFunctionName("queryTop1GuardMe")
                setReqParam(Guard.QueryTop1GuardMeReq())
            },
            QueryTop1GuardMeCallback(callback)
        )
    }

    /**
     * targetUid is logged before sending and is the only field in InviteGuardReq. The outcome
     * arrives as a Boolean and a String through InviteGuardCallback.
     */
    fun inviteGuard(targetUid: Long, callback: ((Boolean, String) -> Unit)) {
        LogUtil.info(TAG, "inviteGuard start $targetUid")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouRelation")
                setFunctionName("inviteGuard")
                setReqParam(Guard.InviteGuardReq().apply { this.targetUid = targetUid })
            },
            InviteGuardCallback(callback)
        )
    }

    /**
     * Both targetUids, a single Long here, and source are copied into the request as given. The
     * callback receives the full QueryGuardRelationResp alongside a flag and a message.
     */
    fun queryGuardRelation(
        targetUids: Long,
        source: Int,
        callback: ((Boolean, Guard.QueryGuardRelationResp, String) -> Unit)
    ) {
        LogUtil.info(TAG, "queryGuardRelation start $targetUids")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouRelation")
                setFunctionName("queryGuardRelation")
                setReqParam(Guard.QueryGuardRelationReq().apply {
                    this.targetUids = targetUids
                    this.source = source
                })
            },
            QueryGuardRelationCallback(callback)
        )
    }

    /**
     * Logs the request before the call and the Result2 after it, so both sides of a coin spend
     * appear in the log. The Result2 is returned unchanged; a Failure carries the server's code
     * and message as read by the two lambdas.
     */
    suspend fun sendGuardByCoin(
        targetUid: Long,
        giftId: Long
    ): Result2<Guard.SendGuardByCoinResp> {
        val req = Guard.SendGuardByCoinReq().apply {
            this.targetUid = targetUid
            this.giftId = giftId
        }
        val rpcRequest = RpcRequest().apply {
            setFunctionName("sendGuardByCoin")
            setServerName("findYouRelation")
            setReqParam(req)
        }
        LogUtil.info(TAG, "sendGuardByCoin req = $req")
        val result = RequestHelper.request<Guard.SendGuardByCoinResp>(
            rpcRequest,
            { Guard.SendGuardByCoinResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "sendGuardByCoin result = $result")
        return result
    }

    /**
     * The enum's value field becomes the request's type, so adding a GuardRank constant only needs
     * its value to match what the server expects. page and size pass through unchanged.
     */
    fun queryGuardRankList(
        guardRank: IIMChatService.GuardRank,
        page: Int,
        size: Int,
        callback: ((Boolean, ArrayList<Guard.GuardRankListItem>, String, Boolean) -> Unit)
    ) {
        LogUtil.info(TAG, "queryGuardRankList start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouRelation")
                setFunctionName("queryGuardRankList")
                setReqParam(Guard.QueryGuardRankListReq().apply {
                    this.type = guardRank.value
                    this.page = page
                    this.size = size
                })
            },
            QueryGuardRankListCallback(callback)
        )
    }

    /**
     * inviteType is always sent as 0; the caller cannot choose it. The callback is optional and
     * defaults to null, and null is passed straight into SendInviteImMsgCallback.
     */
    fun sendInviteImMsg(
        targetUid: Long,
        callback: ((SpfImdock.SendInviteImMsgResp) -> Unit)? = null
    ) {
        val req = SpfImdock.SendInviteImMsgReq()
        req.targetUid = targetUid
        req.inviteType = 0
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfImdock")
                setFunctionName("sendInviteImMsg")
                setReqParam(req)
            },
            SendInviteImMsgCallback(callback)
        )
    }

    /**
     * The caller's map is set directly as recordIdMap, so the request holds that same map
     * instance. The request goes to the findYouImdock server although its types come from
     * SpfImdock.
     */
    suspend fun queryImGiftReceiveStatusReq(
        map: Map<String, SpfImdock.ImGiftRecordIdList>,
    ): Result2<SpfImdock.QueryImGiftReceiveStatusResp> {
        val req = SpfImdock.QueryImGiftReceiveStatusReq()
        req.recordIdMap = map
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryImGiftReceiveStatus")
            setServerName("findYouImdock")
            setReqParam(req)
        }
        LogUtil.info(TAG, "queryImGiftReceiveStatusReq req = $req")
        val result = RequestHelper.request<SpfImdock.QueryImGiftReceiveStatusResp>(
            rpcRequest,
            { SpfImdock.QueryImGiftReceiveStatusResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "queryImGiftReceiveStatusReq result = $result")
        return result
    }

    /**
     * toUid is the only request field. The callback is nullable and is passed as-is into
     * MissYouClickCallback.
     */
    fun missYouClick(
        toUid: Long,
        callback: ((Boolean, String) -> Unit)?
    ) {
        val req = GirgirNotice.MissYouReq()
        req.toUid = toUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("missYouClick")
                setReqParam(req)
            },
            MissYouClickCallback(callback)
        )
    }

    /**
     * The log text and the RPC function say queryMissYou while the method is named getMissYouDay.
     * The callback receives a single Int produced by GetMissYouDayCallback.
     */
    fun getMissYouDay(
        targetUid: Long,
        callback: (Int) -> Unit
    ) {
        LogUtil.info(TAG, "queryMissYou start")
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("queryMissYou")
                setReqParam(GirgirNotice.QueryMissYouReq().apply {
                    this.targetUid = targetUid
                })
            },
            GetMissYouDayCallback(callback)
        )
    }

    /**
     * Sends the recordId and senderUid pair. The optional callback, null by default, receives the
     * raw DeduceVideoImIncomeResp.
     */
    fun deduceVideoImIncome(
        recordId: Long,
        senderUid: Long,
        callback: ((SpfImdock.DeduceVideoImIncomeResp) -> Unit)? = null
    ) {
        val req = SpfImdock.DeduceVideoImIncomeReq()
        req.recordId = recordId
        req.senderUid = senderUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfImdock")
                setFunctionName("deduceVideoImIncome")
                setReqParam(req)
            },
            DeduceVideoImIncomeCallback(callback)
        )
    }

    /**
     * Turns Result2 into a nullable value. Success logs the value, Failure logs its reason and
     * code, and getOrNull then returns the value or null. A null return therefore gives no reason;
     * the reason is only in the log.
     */
    suspend fun fetchSessionItemAd(): FindYouMission.GetMessageTabFakeAdResp? {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("getMessageTabFakeAd")
            setServerName("findYouMission")
            setReqParam(FindYouMission.GetMessageTabFakeAdReq())
        }
        val result = RequestHelper.request<FindYouMission.GetMessageTabFakeAdResp>(
            rpcRequest,
            { FindYouMission.GetMessageTabFakeAdResp() },
            { it.code },
            { it.message }
        )
        if (result is Result2.Success) {
            LogUtil.info(TAG, "fetchSessionItemAd = ${result.value}.")
        } else if (result is Result2.Failure) {
            LogUtil.info(
                TAG,
                "fetchSessionItemAd failed = ${result.reason} code = ${result.code}."
            )
        }
        return result.getOrNull()
    }

    /**
     * Same Result2-to-nullable pattern as fetchSessionItemAd. Success and Failure are each logged,
     * any other outcome logs nothing, and the caller gets the value or null.
     */
    suspend fun checkMaskedUserInfo(): GirgirLiveplay.CheckMaskedUserInfoResp? {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("checkMaskedUserInfo")
            setServerName("girgirLivePlay")
            setReqParam(GirgirLiveplay.CheckMaskedUserInfoResp())
        }
        val result = RequestHelper.request<GirgirLiveplay.CheckMaskedUserInfoResp>(
            rpcRequest,
            { GirgirLiveplay.CheckMaskedUserInfoResp() },
            { it.code },
            { it.message }
        )
        if (result is Result2.Success) {
            LogUtil.info(TAG, "checkMaskedUserInfo result = ${result.value}.")
        } else if (result is Result2.Failure) {
            LogUtil.info(
                TAG,
                "checkMaskedUserInfo failed = ${result.reason} code = ${result.code}."
            )
        }
        return result.getOrNull()
    }

    /**
     * tabType is fixed at 0 here, unlike queryCustomizeImTopicListV2 which takes it as a parameter
     * for the same queryImTopicListV2 function. No caller callback exists, so the caller learns
     * nothing from this call directly.
     */
    fun queryAllImTopicListV2(pageNum: Int, pageSize: Int) {
        val req = FindYouYrpcNotice.QueryImTopicListV2Req().apply {
            this.pageNum = pageNum
            this.pageSize = pageSize
            this.tabType = 0
        }
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouYrpcNotice")
                setFunctionName("queryImTopicListV2")
                setReqParam(req)
            },
            QueryAllImTopicListV2Callback()
        )
    }

    /**
     * Reduces the reply to a yes/no answer. A missing value or a failed result gives num 0 and
     * therefore false. For example, num 3 returns true, while 0 or any negative number returns
     * false.
     */
    suspend fun queryHasStrikeUpV3Num(): Boolean {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryStrikeUpV3Num")
            setServerName("girgirNotice")
            setReqParam(Notice.QueryStrikeUpV3NumReq())
        }
        val result = RequestHelper.request<Notice.QueryStrikeUpV3NumResp>(
            rpcRequest,
            { Notice.QueryStrikeUpV3NumResp() },
            { it.code },
            { it.message }
        )
        val hasNum = result?.getOrNull()?.num ?: 0
        LogUtil.info(TAG, "queryHasStrikeUpV3Num $hasNum")
        return hasNum > 0
    }

    /**
     * Returns the Result2 untouched after logging it. Unlike fetchSessionItemAd, the caller sees
     * the failure code and message directly.
     */
    suspend fun getImTabTip(): Result2<Implay.GetImTabTipResp> {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("getImTabTip")
            setServerName("findYouImPlay")
            setReqParam(Implay.GetImTabTipReq())
        }
        val result = RequestHelper.request<Implay.GetImTabTipResp>(
            rpcRequest,
            { Implay.GetImTabTipResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "getImTabTip result = $result")
        return result
    }

    /**
     * Same nullable conversion as fetchSessionItemAd. Success and failure are both logged, and
     * null tells the caller only that no value came back.
     */
    suspend fun getCustomerServiceData(): Revenue.QueryCustomerServiceResp? {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryCustomerService")
            setServerName("findYouRevenue")
            setReqParam(Revenue.QueryCustomerServiceReq())
        }
        val result = RequestHelper.request<Revenue.QueryCustomerServiceResp>(
            rpcRequest,
            { Revenue.QueryCustomerServiceResp() },
            { it.code },
            { it.message }
        )
        if (result is Result2.Success) {
            LogUtil.info(TAG, "getCustomerServiceData = ${result.value}.")
        } else if (result is Result2.Failure) {
            LogUtil.info(
                TAG,
                "getCustomerServiceData failed = ${result.reason} code = ${result.code}."
            )
        }
        return result.getOrNull()
    }

    //查询最近访客列表
    fun getRecentVisitors(
        page: Int,
        callback: ((GirgirUser.GetRecentVisitorsV2Resp?) -> Unit)?
    ) {
        // page is the only field set. The also block logs the function name, server name and
        // request before sending, which gives a trace even if the reply never arrives.
        val req = GirgirUser.GetRecentVisitorsV2Req()
        req.page = page
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("getRecentVisitorsV2")
                setServerName("girgirUser")
                setReqParam(req)
            }.also {
                LogUtil.info(TAG, "mFunctionName: ${it.functionName} " +
                        "mServerName: ${it.serverName} " +
                        "mReqParam: ${it.reqParam}")
            },
            GetRecentVisitorsCallback(callback)
        )
    }

    //查询是否有访客信息
    fun getRecentVisitorsTipsReq(callback: (GirgirUser.GetRecentVisitorsTipsResp) -> Unit) {
        // The request is empty. The callback parameter is non-null, so
        // GetRecentVisitorsTipsReqCallback always has a lambda to call.
        val req = GirgirUser.GetRecentVisitorsTipsReq()
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("getRecentVisitorsTips")
                setServerName("girgirUser")
                setReqParam(req)
            },
            GetRecentVisitorsTipsReqCallback(callback)
        )
    }

    //添加自定义话题
    fun addCustomizeImTopicV2(
        req: FindYouYrpcNotice.AddNewImTopicV2Req,
        callback: ((Int, String) -> Unit)
    ) {
        // The caller builds the whole AddNewImTopicV2Req, and it is sent as-is. The callback takes
        // an Int and a String filled in by AddCustomizeImTopicV2Callback.
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouYrpcNotice")
                setFunctionName("addNewImTopicV2")
                setReqParam(req)
            },
            AddCustomizeImTopicV2Callback(callback)
        )
    }

    //查询自定义话题列表
    fun queryCustomizeImTopicListV2(
        pageNum: Int,
        pageSize: Int,
        tabType: Int,
        callback: (FindYouYrpcNotice.QueryImTopicListV2Resp) -> Unit
    ) {
        // tabType goes both into the request and into the callback object, so the callback can
        // tell which tab the reply belongs to. It shares the queryImTopicListV2 function with
        // queryAllImTopicListV2, which fixes tabType at 0.
        val req = FindYouYrpcNotice.QueryImTopicListV2Req().apply {
            this.pageNum = pageNum
            this.pageSize = pageSize
            this.tabType = tabType
        }
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouYrpcNotice")
                setFunctionName("queryImTopicListV2")
                setReqParam(req)
            },
            QueryCustomizeImTopicListV2Callback(callback, tabType)
        )
    }

    /**
     * Calls the same queryGameplayAndActivityDetails function as queryIMGames but with operateType
     * fixed at 5. The reply is reduced to one Boolean by GetGroupChatEnterCallback.
     */
    fun getGroupChatEnter(callback: (Boolean) -> Unit) {
        val rpcRequest = RpcRequest().apply {
            setServerName("girgirLivePlay")
            setFunctionName("queryGameplayAndActivityDetails")
            setReqParam(GirgirLiveplay.QueryGameplayAndActivityDetailReq().apply {
                this.operateType = 5
            })
        }
        GirGirRpcService.send(rpcRequest, GetGroupChatEnterCallback(callback))
    }

    //女性用户“顶部任务进度栏”开关
    fun femaleMissionTipSwitch(): Boolean {
        // Reads the config flag afresh on every call rather than caching it, and logs the value
        // read. The method makes no network call.
        return (AppConfigV2.getBoolean(AppConfigKey.FEMALE_MISSION_TIP_BAR)).also {
            LogUtil.info(TAG, "femaleMissionTipSwitch:$it")
        }
    }

    //修改自定义话题
    fun editCustomizeImTopicV2(
        req: FindYouYrpcNotice.EditImTopicV2Req,
        callback: ((Int, String) -> Unit) = { _, _ -> }
    ) {
        // The callback defaults to a no-op lambda, so callers that don't care about the result can
        // omit it. The request object comes fully built from the caller.
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouYrpcNotice")
                setFunctionName("editImTopicV2")
                setReqParam(req)
            },
            EditCustomizeImTopicV2Callback(callback)
        )
    }

    //删除自定义话题
    fun delCustomizeImTopicV2(id: Long, callback: (Boolean) -> Unit) {
        // Only the topic id is sent. The Boolean outcome comes from DelCustomizeImTopicV2Callback.
        val editImTopicV2Req = FindYouYrpcNotice.DelImTopicV2Req().apply {
            this.id = id
        }
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouYrpcNotice")
                setFunctionName("delImTopicV2")
                setReqParam(editImTopicV2Req)
            },
            DelCustomizeImTopicV2Callback(callback)
        )
    }

    //置顶自定义话题
    fun topCustomizeImTopicV2(
        id: Long,
        callback: (Boolean) -> Unit = { }
    ) {
        // The default callback ignores the result, so a bare topCustomizeImTopicV2(id) call does
        // not report success or failure.
        val topImTopicV2Req = FindYouYrpcNotice.TopImTopicV2Req().apply {
            this.id = id
        }
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouYrpcNotice")
                setFunctionName("topImTopicV2")
                setReqParam(topImTopicV2Req)
            },
            TopCustomizeImTopicV2Callback(callback)
        )
    }

    /**
     * toTypedArray builds a new array, so changing receiveInfos after this call does not alter the
     * request already sent. The optional IDataCallback receives the per-item results list.
     */
    fun receiveImGift(
        senderUid: Long,
        receiveInfos: MutableList<SpfImdock.ImGiftReceiveInfo>,
        callback: IDataCallback<MutableList<SpfImdock.ImGiftReceiveResInfo>>? = null
    ) {
        val req = SpfImdock.ImGiftReceiveReq()
        req.senderUid = senderUid
        req.receiveInfos = receiveInfos.toTypedArray()
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfImdock")
                setFunctionName("receiveImGift")
                setReqParam(req)
            },
            ReceiveImGiftCallback(callback)
        )
    }

    /**
     * Same shape as receiveImGift but for chat income. The list is copied to an array, and the
     * optional callback gets the list of receive results.
     */
    fun receiveImChatIncome(
        senderUid: Long,
        receiveInfos: MutableList<SpfImdock.ImChatIncomeReceiveInfo>,
        callback: IDataCallback<MutableList<SpfImdock.ImChatIncomeReceiveResInfo>>? = null
    ) {
        val req = SpfImdock.ImChatIncomeReceiveReq()
        req.senderUid = senderUid
        req.receiveInfos = receiveInfos.toTypedArray()
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfImdock")
                setFunctionName("receiveImChatIncome")
                setReqParam(req)
            },
            ReceiveImChatIncomeCallback(callback)
        )
    }

    /**
     * Sends an empty request, and the optional IDataCallback receives the whole
     * GetDailyImChatIncomeResp.
     */
    fun getDailyImChatIncome(
        callback: IDataCallback<SpfImdock.GetDailyImChatIncomeResp>? = null
    ) {
        val req = SpfImdock.GetDailyImChatIncomeReq()
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfImdock")
                setFunctionName("getDailyImChatIncome")
                setReqParam(req)
            },
            GetDailyImChatIncomeCallback(callback)
        )
    }

    /**
     * freezeImUserReq
     */
    fun freezeImUserRequest(isFreeze: Boolean) {
        // Guard clause: when the session uid is 0 or negative, only an error is logged and nothing
        // is sent. For example, with uid 0 the call logs and returns. Otherwise it calls
        // freezeStrikeUpUser with isFreeze as given.
        if (UserSession.getUid() <= 0) {
            LogUtil.error(
                TAG,
                "freezeImUserRequest AuthModel.getUid() <= 0 return"
            )
            return
        }
        val reqParam = SpfImdock.freezeImUserReq()
        reqParam.isFreeze = isFreeze
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfImdock")
                setFunctionName("freezeStrikeUpUser")
                setReqParam(reqParam)
            },
            FreezeImUserRequestCallback()
        )
    }

    /**
     * targetUid is the only field. The nullable IDataCallback is passed as-is to
     * OpenFlippedChatCallback.
     */
    fun openFlippedChat(
        targetUid: Long,
        callback: IDataCallback<FindYouPrivilege.OpenFlippedChatResp>?
    ) {
        val req = FindYouPrivilege.OpenFlippedChatReq()
        req.targetUid = targetUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouPrivilege")
                setFunctionName("openFlippedChat")
                setReqParam(req)
            },
            OpenFlippedChatCallback(callback)
        )
    }

    /**
     * Empty request. The optional callback receives a mutable list of FlippedChat entries built by
     * GetFlippedChatsCallback.
     */
    fun getFlippedChats(
        callback: ((MutableList<FindYouPrivilege.FlippedChat>) -> Unit)? = null
    ) {
        val req = FindYouPrivilege.GetFlippedChatsReq()
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouPrivilege")
                setFunctionName("getFlippedChats")
                setReqParam(req)
            },
            GetFlippedChatsCallback(callback)
        )
    }

    /**
     * secondTargetId is the only field sent to spfMission. The optional callback receives a
     * MissionProgressMsg.
     */
    fun getFlippedMissionProgressInfo(
        secondTargetId: Long,
        callback: ((SpfMission.MissionProgressMsg) -> Unit)? = null
    ) {
        val req = SpfMission.GetFlippedMissionProgressInfoReq()
        req.secondTargetId = secondTargetId
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("spfMission")
                setFunctionName("getFlippedMissionProgressInfo")
                setReqParam(req)
            },
            GetFlippedMissionProgressInfoCallback(callback)
        )
    }

    /**
     * Wraps one uid in a one-element array so it can use the batch getFlippedChatMap function.
     * targetUid is also handed to the callback object, which then delivers a single FlippedChat.
     */
    fun getFlippedChat(targetUid: Long, callback: ((FindYouPrivilege.FlippedChat) -> Unit)? = null) {
        val req = FindYouPrivilege.GetFlippedChatMapReq()
        req.targetUids = longArrayOf(targetUid)
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouPrivilege")
                setFunctionName("getFlippedChatMap")
                setReqParam(req)
            },
            GetFlippedChatCallback(callback, targetUid)
        )
    }

    /**
     * targetUid is the only field. The optional callback receives the whole config response.
     */
    fun getFlippedChatConfig(
        targetUid: Long,
        callback: ((FindYouPrivilege.GetFlippedChatConfigResp) -> Unit)? = null
    ) {
        val req = FindYouPrivilege.GetFlippedChatConfigReq()
        req.targetUid = targetUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouPrivilege")
                setFunctionName("getFlippedChatConfig")
                setReqParam(req)
            },
            GetFlippedChatConfigCallback(callback)
        )
    }

    /**
     * 查询 flipped 聊天提醒信息
     */
    fun queryFlippedRemindInfo(
        targetUid: Long,
        callback: ((FindYouPrivilege.QueryFlippedRemindInfoResp?) -> Unit)? = null
    ) {
        // targetUid is the only field. The optional callback's parameter is nullable, so it may
        // receive null instead of a response.
        val req = FindYouPrivilege.QueryFlippedRemindInfoReq()
        req.targetUid = targetUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouPrivilege")
                setFunctionName("queryFlippedRemindInfo")
                setReqParam(req)
            },
            QueryFlippedRemindInfoCallback(callback)
        )
    }

    /**
     * Builds the nested receive info inside the apply block. info is attached to req before its
     * fields are set, which works because req holds a reference to it. recordTimeStamp maps to
     * recordTimestamp and coinNum to awardNum. The request is logged before sending and the
     * Result2 after, then returned unchanged.
     */
    suspend fun getIncomeRules(recordId: Long, sender: Long, recordTimeStamp: Long, coinNum: Long): Result2<SpfImdock.GetImChatIncomeDecayRuleResp> {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("getImChatIncomeDecayRule")
            setServerName("spfImdock")
            val req = SpfImdock.GetImChatIncomeDecayRuleReq()
            val info = SpfImdock.ImChatIncomeReceiveInfo()
            req.receiveInfo = info
            info.recordId = recordId
            info.sender = sender
            info.recordTimestamp = recordTimeStamp
            info.awardNum = coinNum
            setReqParam(req)
        }
        LogUtil.info(TAG, "getImChatIncomeDecayRule req = ${rpcRequest.reqParam}")
        val result = RequestHelper.request<SpfImdock.GetImChatIncomeDecayRuleResp>(
            rpcRequest,
            { SpfImdock.GetImChatIncomeDecayRuleResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "getImChatIncomeDecayRule result = $result")
        return result
    }

    /**
     * toUid is the only field. The request and the Result2 are both logged, and the result is
     * returned without conversion.
     */
    suspend fun getKissInfo(toUid: Long): Result2<FindYouMission.GetKissInfoV1Resp> {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("getKissInfoV1")
            setServerName("findYouMission")
            setReqParam(FindYouMission.GetKissInfoV1Req().apply {
                this.toUid = toUid
            })
        }
        LogUtil.info(TAG, "getKissInfo req = ${rpcRequest.reqParam}")
        val result = RequestHelper.request<FindYouMission.GetKissInfoV1Resp>(
            rpcRequest,
            { FindYouMission.GetKissInfoV1Resp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "getKissInfo result = $result")
        return result
    }

    /**
     * Sends to findYouImdock with targetUid only. The callback receives a single Int status from
     * QueryImInterceptStatusReqCallback.
     */
    fun queryImInterceptStatusReq(targetUid: Long, callback: (Int) -> Unit) {
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouImdock")
                setFunctionName("queryImInterceptStatus")
                setReqParam(Imdock.QueryImInterceptStatusReq().apply { this.targetUid = targetUid })
            },
            QueryImInterceptStatusReqCallback(callback)
        )
    }

    /**
     * 获取当前用户的亲密度列表
     */
    fun getUserIntimacyHotList(callback: ((MutableList<GirgirNotice.UserIntimacy>?) -> Unit)? = null) {
        // The current session uid is set as the request uid. gender comes from the user service's
        // current user info and falls back to 1 when the service, the user info or its gender is
        // null.
        val request = GirgirNotice.GetUserIntimacyListReq()
        request.uid = UserSession.getUid()
        request.gender = (ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender) ?: 1
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("getUserIntimacyList")
                setReqParam(request)
            },
            GetUserIntimacyHotListCallback(callback)
        )
    }

    /**
     * Bridges the callback RPC into a cancellable suspend call. When the user is not logged in, it
     * starts the login flow on the top activity and resumes at once with an empty map instead of
     * sending. In that case, and if the holder's continuation is null, the caller sees an empty
     * result or no resume from this branch.
     */
    suspend fun getUserIntimacyMap(targetUids: LongArray): Map<Long, GirgirNotice.UserIntimacy> =
        suspendCancellableCoroutine { cont ->
        val continuationHolder = ContinuationHolder(cont)
        if (!UserSession.isLoggedIn()) {
            LogUtil.info(TAG, "getUserIntimacyMap but not login")
            ServiceHub.AxisServices.getService(ILoginService::class.java)
                ?.login(AppManager.getTopActivity())
            continuationHolder.continuation?.resume(linkedMapOf())
        } else {
            GirGirRpcService.send(
                RpcRequest().apply {
                    setServerName("girgirNotice")
                    setFunctionName("getUserIntimacyMap")
                    setReqParam(GirgirNotice.GetUserIntimacyMapReq().apply {
                        this.targetUids = targetUids
                    })
                },
                GetUserIntimacyMapCallback(continuationHolder)
            )
        }
    }

    fun getImConfig(callback: IDataCallback<GirgirNotice.GetImConfigResp>? = null) {
        val req = GirgirNotice.GetImConfigReq()
        val isBoy =
            ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()
        // Maps the current user's gender to the request. Only an exact 0 stays 0; 1, 2, any other
        // value or a missing user all become 1. For example, gender null gives 1.
        req.gender = if (isBoy?.gender == 0) 0 else 1

        val rpcRequest = RpcRequest().apply {
            setServerName("girgirNotice")
            setFunctionName("getImConfig")
            setReqParam(req)
        }
        GirGirRpcService.send(rpcRequest, GetImConfigCallback(callback))
    }

    /**
     * 请求kiss游戏幸运赠送礼物
     */
    fun getKissLotteryGift(callback: ((MutableList<FindYouMission.KissLotteryGiftGroup>?) -> Unit)?) {
        // The request is empty. The optional callback receives a nullable mutable list of gift
        // groups built by GetKissLotteryGiftCallback.
        val request = FindYouMission.GetKissLotteryGiftReq()

        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("getKissLotteryGift")
                setServerName("findYouMission")
                setReqParam(request)
            },
            GetKissLotteryGiftCallback(callback)
        )
    }

    /**
     * 查询kiss游戏规则
     */
    fun queryKissGameRuleDesc(
        callback: ((String) -> Unit)?
    ) {
        // The request is empty. The optional callback receives the rule description as a String.
        val request = FindYouMission.QueryGameRuleDescReq()

        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("queryKissGameRuleDesc")
                setServerName("findYouMission")
                setReqParam(request)
            },
            QueryKissGameRuleDescCallback(callback)
        )
    }

    /**
     * 查询kiss抽奖记录
     */
    fun queryKissLotteryLogs(
        toUid: Long,
        callback: ((FindYouMission.QueryKissLotteryLogsResp?) -> Unit)?
    ) {
        // toUid is the only field. The nullable callback may receive a null response.
        val request = FindYouMission.QueryKissLotteryLogsReq()
        request.toUid = toUid

        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("queryKissLotteryLogs")
                setServerName("findYouMission")
                setReqParam(request)
            },
            QueryKissLotteryLogsCallback(callback)
        )
    }

    /**
     * Kiss女方赠送道具
     */
    suspend fun kissFemaleSendPropV1(
        toUid: Long,
        propId: Long
    ): Result2<FindYouMission.KissFemaleSendPropV1Resp> {
        // Both toUid and propId are set before the RpcRequest is built.
        val request = FindYouMission.KissFemaleSendPropV1Req()
        request.toUid = toUid
        request.propId = propId
        val rpcRequest = RpcRequest().apply {
            setFunctionName("kissFemaleSendPropV1")
            setServerName("findYouMission")
            setReqParam(request)
        }

        val response = RequestHelper.request<FindYouMission.KissFemaleSendPropV1Resp>(
            rpcRequest,
            { FindYouMission.KissFemaleSendPropV1Resp() },
            { it.code },
            { it.message }
        )
        // Used as a statement only for logging. Success logs the response's own message field, and
        // Failure logs the Result2 code and message at error level. The Result2 is returned
        // unchanged either way.
        when (response) {
            is Result2.Success -> {
                LogUtil.info(
                    TAG,
                    "kissFemaleSendProp success , result = ${response.value?.message}"
                )
            }

            is Result2.Failure -> {
                LogUtil.error(
                    TAG,
                    "kissFemaleSendProp error : ${response.code} ,msg = ${response.message}"
                )
            }
        }
        return response
    }

    /**
     * 查询红娘关系
     */
    fun queryMatchMakerRelation(
        toUid: Long,
        callback: ((FindYouRelation.MatchMakerRelationResult?) -> Unit)? = null
    ) {
        // Calls the server function queryMatchMakerRelationForClient, whose name differs from this
        // method's. The optional callback receives a nullable MatchMakerRelationResult.
        val request = FindYouRelation.QueryMatchMakerRelationReq()
        request.toUid = toUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouRelation")
                setFunctionName("queryMatchMakerRelationForClient")
                setReqParam(request)
            },
            QueryMatchMakerRelationCallback(callback)
        )
    }

    /**
     * 查询用户的情侣特权信息
     */
    fun queryUserCouplesPrivilege(
        toUid: Long,
        callback: ((FindYouPrivilege.QueryUserCouplesPResp?) -> Unit)?
    ) {
        // A toUid of 0 is logged and dropped. Nothing is sent and the callback is not called, so
        // callers waiting on it get no reply in that case. Any other value, negatives included, is
        // sent.
        if (toUid == 0L) {
            LogUtil.info(TAG, "queryUserCouplesPrivilege uid = 0, ignored.")
            return
        }
        val req = FindYouPrivilege.QueryUserCouplesPReq()
        req.toUid = toUid
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("queryUserCouplesP")
                setServerName("findYouPrivilege")
                setReqParam(req)
            }.also {
                LogUtil.info(TAG, "mFunctionName: ${it.functionName} " +
                        "mServerName: ${it.serverName} " +
                        "mReqParam: ${it.reqParam}")
            },
            QueryUserCouplesPrivilegeCallback(callback)
        )
    }

    /**
     * 查询多人的在线状态
     */
    fun queryUserLoginStatus(
        targetUids: LongArray,
        callback: ((MutableMap<Long, Int>) -> Unit)?
    ) {
        // The caller's array is set directly as targetUids. The callback receives a mutable map
        // from uid to an Int status.
        val req = GirgirUser.QueryUserLoginStatusReq()
        req.targetUids = targetUids
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("queryUserLoginStatus")
                setServerName("girgirUser")
                setReqParam(req)
            },
            QueryUserLoginStatusCallback(callback)
        )
    }

    /**
     * The request is empty. The callback receives a nullable list of UserInfo from
     * GetImRecommendUserListCallback.
     */
    fun getImRecommendUserList(callback: ((List<GirgirUser.UserInfo>?) -> Unit)?) {
        val req = GirgirNotice.GetImRecommendUserListReq()
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("getImRecommendUserList")
                setServerName("girgirNotice")
                setReqParam(req)
            },
            GetImRecommendUserListCallback(callback)
        )
    }

    /**
     * The request is empty. The callback is non-null and receives the whole QueryImTopicAuthResp.
     */
    fun queryImTopicAuth(callback: (GirgirNotice.QueryImTopicAuthResp) -> Unit) {
        val req = GirgirNotice.QueryImTopicAuthReq()
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("girgirNotice")
                setFunctionName("queryImTopicAuth")
                setReqParam(req)
            },
            QueryImTopicAuthCallback(callback)
        )
    }

    /**
     * 获取 banner 列表
     */
    fun getBannerList(position: Int, callback: ((List<GirgirLiveplay.Banner>?) -> Unit)?) {
        // position is the only field. The nullable callback receives a nullable list of banners.
        val req = GirgirLiveplay.GetBannerListReq()
        req.position = position
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("getBannerList")
                setServerName("girgirLivePlay")
                setReqParam(req)
            },
            GetBannerListCallback(callback)
        )
    }

    /**
     * 获取互动游戏列表接口
     */
    fun queryIMGames(
        operateType: Int,
        callback: (((GirgirLiveplay.QueryGameplayAndActivityDetailResp)?) -> Unit)?
    ) {
        // operateType is chosen by the caller, unlike getGroupChatEnter which fixes it at 5 for
        // the same function. The request is logged before sending.
        val req = GirgirLiveplay.QueryGameplayAndActivityDetailReq()
        req.operateType = operateType
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("queryGameplayAndActivityDetails")
                setServerName("girgirLivePlay")
                setReqParam(req)
            }.also {
                LogUtil.info(TAG, "mFunctionName: ${it.functionName} " +
                        "mServerName: ${it.serverName} " +
                        "mReqParam: ${it.reqParam}")
            },
            QueryIMGamesCallback(callback)
        )
    }

    /**
     * Note the argument order: errorCallback is passed before callback into
     * QueryHistoryImReqCallback, the reverse of this method's parameters. toUid is passed again so
     * the callback object has it when building the List<Msg>.
     */
    fun queryHistoryImReq(
        toUid: Long,
        timeStamp: Long,
        uuid: String,
        callback: ((List<Msg>) -> Unit)?,
        errorCallback: ((com.syroren.im.Error) -> Unit)?
    ) {
        val req = SpfImdock.QueryHistoryImReq()
        req.toUid = toUid
        req.timeStamp = timeStamp
        req.uuid = uuid
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("listP2pChatHistoryForClient")
                setServerName("spfImdock")
                setReqParam(req)
            },
            QueryHistoryImReqCallback(errorCallback, callback, toUid)
        )
    }

    /**
     * 查询 masked 信息
     */
    fun getMaskedInfo(callback: IDataCallback<GirgirLiveplay.GetMaskedInfoResp>?) {
        // playType is always 2, so callers cannot ask for another type. The request is logged
        // before sending, and the optional IDataCallback gets the full response.
        val req = GirgirLiveplay.GetMaskedInfoReq()
        req.playType = 2
        GirGirRpcService.send(
            RpcRequest().apply {
                setFunctionName("getMaskedInfo")
                setServerName("girgirLivePlay")
                setReqParam(req)
            }.also {
                LogUtil.info(TAG, "mFunctionName: ${it.functionName} " +
                        "mServerName: ${it.serverName} " +
                        "mReqParam: ${it.reqParam}")
            },
            GetMaskedInfoCallback(callback)
        )
    }

    /**
     * seconds and action are copied as given. The Result2 is logged and returned unchanged.
     */
    suspend fun reportNewUserNoActInTime(seconds: Int, action: Int): Result2<GirgirUser.ReportNewUserNoActInTimeResp> {
        val req = GirgirUser.ReportNewUserNoActInTimeReq()
        req.seconds = seconds
        req.action = action
        val rpcRequest = RpcRequest().apply {
            setFunctionName("reportNewUserNoActInTime")
            setServerName("girgirUser")
            setReqParam(req)
        }
        val result = RequestHelper.request<GirgirUser.ReportNewUserNoActInTimeResp>(
            rpcRequest,
            { GirgirUser.ReportNewUserNoActInTimeResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "reportNewUserNoActInTime result = $result")
        return result
    }

    /**
     * Unlike sendHeartBeatRemote, which always sends exceedLimitSend 0, this lets the caller
     * choose the value. It suspends for the Result2, logs it, and returns it unchanged.
     */
    suspend fun saveLike(targetUid: Long, exceedLimitSend: Int): Result2<FindYouRelation.SaveLikerResp> {
        LogUtil.info(TAG, "targetUid $targetUid $exceedLimitSend")
        val req = FindYouRelation.SaveLikerReq()
        req.targetUid = targetUid
        req.exceedLimitSend = exceedLimitSend
        val rpcRequest = RpcRequest().apply {
            setServerName("findYouRelation")
            setFunctionName("saveLiker")
            setReqParam(req)
        }
        val result = RequestHelper.request<FindYouRelation.SaveLikerResp>(
            rpcRequest,
            { FindYouRelation.SaveLikerResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "sendHeadBeat result = $result")
        return result
    }

    /**
     * Sends a like (heart beat) to targetUid (findYouRelation saveLiker, within the daily limit); the
     * callback gets whether it was taken, the server's message and its code.
     */
    fun sendHeartBeatRemote(targetUid: Long, callback: (Boolean, String, Int) -> Unit) {
        // Callback-style twin of saveLike with exceedLimitSend fixed at 0. The three callback
        // values are produced by SendHeartBeatCallback.
        val req = FindYouRelation.SaveLikerReq()
        req.targetUid = targetUid
        req.exceedLimitSend = 0
        GirGirRpcService.send(
            RpcRequest().apply {
                setServerName("findYouRelation")
                setFunctionName("saveLiker")
                setReqParam(req)
            },
            SendHeartBeatCallback(callback)
        )
    }

    /** Tells targetUid in the chat that this user likes them: a text message of the like. */
    fun sendHeartBeat(targetUid: Long, callback: (Boolean) -> Unit) {
        // Reads the text from string resources, so it follows the device locale. The callback is
        // called with true right after sendMsg returns, and no result from sendMsg is read.
        val text = AppContextHolder.getString(R.string.im_heart_beat_msg)
        IMDataRepository.sendMsg(Msg(targetUid).apply { textInfo = TextInfo(text) })
        callback(true)
    }

    /**
     * uuid is the only field. The request and the result are both logged, and the Result2 is
     * returned as-is.
     */
    suspend fun videoVoucherExchangeInIm(uuid: String): Result2<FindYouPrivilege.VideoVoucherExchangeInImResp> {
        val req = FindYouPrivilege.VideoVoucherExchangeInImReq()
        req.uuid = uuid
        val rpcRequest = RpcRequest().apply {
            setFunctionName("videoVoucherExchangeInIm")
            setServerName("findYouPrivilege")
            setReqParam(req)
        }
        LogUtil.info(TAG, "videoVoucherExchangeInIm req = $req")
        val result = RequestHelper.request<FindYouPrivilege.VideoVoucherExchangeInImResp>(
            rpcRequest,
            { FindYouPrivilege.VideoVoucherExchangeInImResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "videoVoucherExchangeInIm result = $result")
        return result
    }

    //查询用户守护关系
    suspend fun queryTargetGuardMeInfo(targetUid: Long): Result2<Guard.QueryTargetGuardMeInfoResp> {
        // targetUid is the only field. Logs the request param before the suspend call and the
        // Result2 after, then returns it unchanged.
        val req = Guard.QueryTargetGuardMeInfoReq()
        req.targetUid = targetUid
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryTargetGuardMeInfo")
            setServerName("findYouRelation")
            setReqParam(req)
        }
        LogUtil.info(TAG, "queryTargetGuardMeInfo req = ${rpcRequest.reqParam}")
        val result = RequestHelper.request<Guard.QueryTargetGuardMeInfoResp>(
            rpcRequest,
            { Guard.QueryTargetGuardMeInfoResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "queryTargetGuardMeInfo result = $result")
        return result
    }

    /**
     * Same pattern as queryTargetGuardMeInfo with queryGuardPanel. The caller gets the raw
     * Result2, including failure code and message.
     */
    suspend fun queryGuardPanel(targetUid: Long): Result2<Guard.QueryGuardPanelResp> {
        val req = Guard.QueryGuardPanelReq()
        req.targetUid = targetUid
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryGuardPanel")
            setServerName("findYouRelation")
            setReqParam(req)
        }
        LogUtil.info(TAG, "queryGuardPanel req = ${rpcRequest.reqParam}")
        val result = RequestHelper.request<Guard.QueryGuardPanelResp>(
            rpcRequest,
            { Guard.QueryGuardPanelResp() },
            { it.code },
            { it.message }
        )
        LogUtil.info(TAG, "queryGuardPanel result = $result")
        return result
    }

    // The user's own topics (girgirNotice).
    fun addCustomizeImTopicV1(req: GirgirNotice.AddCustomizeImTopicV1Req, callback: (Boolean, String?) -> Unit) =
        TopicRequests.call("addCustomizeImTopicV1", req, { GirgirNotice.AddCustomizeImTopicV1Resp() }, { code }, { message }) { resp, err ->
            callback(resp != null, err ?: resp?.message)
        }

    /**
     * Delegates to TopicRequests.call with an empty-response factory and receiver lambdas reading
     * code and message. Success means resp is non-null. The message prefers err and falls back to
     * resp.message, so (resp, null) gives (true, resp.message) and (null, "x") gives (false, "x").
     * addCustomizeImTopicV1 maps the same way.
     */
    fun editCustomizeImTopic(req: GirgirNotice.EditCustomizeImTopicV1Req, callback: (Boolean, String?) -> Unit) =
        TopicRequests.call("editCustomizeImTopicV1", req, { GirgirNotice.EditCustomizeImTopicV1Resp() }, { code }, { message }) { resp, err ->
            callback(resp != null, err ?: resp?.message)
        }

    /**
     * Reduces the outcome to resp != null. Any error text passed as the second value is dropped.
     */
    fun delCustomizeImTopicV1(id: Long, callback: (Boolean) -> Unit) =
        TopicRequests.call("delCustomizeImTopicV1", GirgirNotice.DelCustomizeImTopicV1Req().apply { this.id = id },
            { GirgirNotice.DelCustomizeImTopicV1Resp() }, { code }, { message }) { resp, _ -> callback(resp != null) }

    /**
     * Takes no callback, and both values given to the trailing lambda are ignored. The method
     * returns whatever TopicRequests.call returns.
     */
    fun topCustomizeImTopicV1(id: Long) =
        TopicRequests.call("topCustomizeImTopicV1", GirgirNotice.TopCustomizeImTopicV1Req().apply { this.id = id },
            { GirgirNotice.TopCustomizeImTopicV1Resp() }, { code }, { message }) { _, _ -> }

    /**
     * Passes resp straight through, so the callback must handle a null response. The error value
     * is ignored.
     */
    fun queryCustomizeImTopicListV1(page: Int, pageSize: Int, callback: (GirgirNotice.QueryCustomizeImTopicListV1Resp?) -> Unit) =
        TopicRequests.call("queryCustomizeImTopicListV1", GirgirNotice.QueryCustomizeImTopicListV1Req().apply {
            // page and pageSize are copied unchanged into the V1 request. Unlike the V2 list
            // method, no tab type is sent.
            this.page = page
            this.pageSize = pageSize
        }, { GirgirNotice.QueryCustomizeImTopicListV1Resp() }, { code }, { message }) { resp, _ -> callback(resp) }
}
