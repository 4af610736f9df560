/*
 * Wraps the client-side RPC calls for mic linking, link applications, pay switches, cost standards
 * and one-to-one balance queries. Each callback-style method fills a request proto, names the
 * function and server on an RpcRequest, and passes it to GirGirRpcService.request with an
 * anonymous CallBack whose get() supplies an empty response of the expected type. Inside that
 * CallBack, a code of 0 counts as success and the response (or one field of it) is passed on. A
 * non-zero code or a transport failure becomes null, false or onDataNotAvailable. The suspend
 * methods go through send and return its Result2. The only shared state is mainHandler, which only
 * queryOne2oneUserAccountBalance uses; every other callback runs directly inside the RPC callback,
 * on whatever thread that arrives.
 */
package com.duowan.voice.videochat.link

import android.os.Handler
import android.os.Looper
import axis.ServiceHub
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.payRelation.nano.PayRelationClient
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.Result2
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import app.log.LogFacade
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult

/**
 * A singleton with no per-call state, so overlapping requests from different callers do not
 * interfere with each other here.
 */
object LinkRepository {

    /**
     * Log tag used by every log line in this object.
     */
    private val TAG = "LinkRepository1"

    /**
     * Bound to the main looper when the object is first touched. Only the balance query posts
     * through it to move its callback onto the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     *客户端申请参加连麦列表前调用接口获取基本配置
     */
    fun queryMicroInfo(sid: Long, liveBzType: Int, callback: (GirgirLiveplay.QueryMicroInfoResp?) -> Unit) {
        // The request is built fresh on every call, so concurrent calls never share a request
        // object.
        val req = GirgirLiveplay.QueryMicroInfoReq()
        req.sid = sid
        req.liveBzType = liveBzType
        // interconnectBzType always gets the same value as liveBzType, so callers of this method
        // cannot set the two separately.
        req.interconnectBzType = liveBzType
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("queryMicroInfo")
            it.setServerName("girgirLivePlay")
            it.setReqParam(req)
            LogFacade.info(TAG, "queryApplyLinkConfig mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<GirgirLiveplay.QueryMicroInfoResp> {
            // Factory for an empty response instance of the type this callback expects.
            override fun get(): GirgirLiveplay.QueryMicroInfoResp = GirgirLiveplay.QueryMicroInfoResp()
            override fun onMessageSuccess(response: ServiceResponse<GirgirLiveplay.QueryMicroInfoResp>) {
                LogFacade.info(TAG, "queryApplyLinkConfig response: ${response.message}")
                // code and message are read here only for the failure log below.
                val code = response.message.code
                val message = response.message.message
                // Only code 0 passes the response on. Any other code delivers null, the same value
                // as a transport failure, so the caller cannot tell the two cases apart from the
                // callback alone.
                if (response.message.code == 0) {
                    callback?.invoke(response.message)
                } else {
                    LogFacade.info(TAG, "queryApplyLinkConfig failed.  code $code, reason = $message")
                    callback?.invoke(null)
                }
            }

            // Transport-level failure: the error is logged and the caller receives null.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "queryApplyLinkConfig errorCode: $errorCode, ex: ${e?.message}")
                callback?.invoke(null)
            }
        })
    }

    /**
     * Sends an empty request, so the balance is fetched for the current session's user rather than
     * for a uid given by the caller.
     */
    fun queryOne2oneUserAccountBalance(callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit) {
        val req = GirgirLiveplay.QueryOne2oneUserAccountBalanceReq()
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("queryOne2oneUserAccountBalanceInfo")
            it.setServerName("girgirLivePlay")
            it.setReqParam(req)
            LogFacade.info(TAG, "QueryOne2oneUserAccountBalanceReq() mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<GirgirLiveplay.QueryOne2oneUserAccountBalanceResp> {
            // Empty response instance of the expected type for this request.
            override fun get(): GirgirLiveplay.QueryOne2oneUserAccountBalanceResp = GirgirLiveplay.QueryOne2oneUserAccountBalanceResp()
            override fun onMessageSuccess(response: ServiceResponse<GirgirLiveplay.QueryOne2oneUserAccountBalanceResp>) {
                LogFacade.info(TAG, "QueryOne2oneUserAccountBalanceReq() response: ${response.message}")
                val code = response.message.code
                val message = response.message.message
                // The result is posted to the main thread, so the callback always runs on the main
                // looper, after this RPC callback has returned. This is the only method here that
                // switches threads.
                mainHandler.post {
                    // A non-zero code logs the failure and delivers null, the same value the
                    // transport-failure path below delivers.
                    if (response.message.code == 0) {
                        callback(response.message)
                    } else {
                        LogFacade.info(TAG, "get balance failed.  code $code, reason = $message")
                        callback(null)
                    }
                }

            }

            // On transport failure the null result is also posted through mainHandler, so both
            // outcomes reach the caller on the same thread.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "QueryOne2oneUserAccountBalanceReq() errorCode: $errorCode, ex: ${e?.message}")
                mainHandler.post {
                    callback(null)
                }
            }
        })

    }

    /**
     * 查询付费关系
     */
    fun queryPayRelationForClient2(targetUid: Long, callback: IDataCallback<PayRelationClient.QueryPayRelationResp>?) {
        // Only targetUid is set. If callback is null, the request is still sent and the response
        // is only logged.
        val req = PayRelationClient.QueryPayRelationReq()
        req.targetUid = targetUid

        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("queryPayRelationForClient")
            it.setServerName("payRelationClient")
            it.setReqParam(req)
            LogFacade.info(TAG, "queryPayRelationForClient() mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<PayRelationClient.QueryPayRelationResp> {
            override fun get(): PayRelationClient.QueryPayRelationResp = PayRelationClient.QueryPayRelationResp()
            override fun onMessageSuccess(response: ServiceResponse<PayRelationClient.QueryPayRelationResp>) {
                LogFacade.info(TAG, "QueryPayRelationResp() response: ${response.message}")
                // Code 0 hands the whole response to onDataLoaded. Otherwise the server's own code
                // and message go to onDataNotAvailable.
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message)
                } else {
                    callback?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            // Transport failure passes on the ServiceFailResult's code and message. Callers
            // therefore get server codes and transport codes through the same onDataNotAvailable
            // call.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "QueryPayRelationResp() errorCode: $errorCode, ex: ${e?.message}")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }


    /**
     * Calls the same function as queryOne2oneUserAccountBalance, but suspends and returns a
     * Result2. On success it also pushes a derived free-time flag into IVideoChatService.
     */
    suspend fun getOne2oneUserAccountBalance(): Result2<GirgirLiveplay.QueryOne2oneUserAccountBalanceResp> {
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryOne2oneUserAccountBalanceInfo")
            setServerName("girgirLivePlay")
            setReqParam(GirgirLiveplay.QueryOne2oneUserAccountBalanceReq())
        }
        // send receives the request, a factory for the empty response, and two lambdas that read
        // the response's code and message fields.
        val result = send(rpcRequest, { GirgirLiveplay.QueryOne2oneUserAccountBalanceResp() },
                { code },
                { message }
        )
        LogFacade.info(TAG, "getOne2oneUserAccountBalance result = $result")
        when (result) {
            is Result2.Success -> {
                // The flag is true when either duration or firstChargeDuration is positive. For
                // example, duration 0 with firstChargeDuration 300 gives true, and 0 with 0 gives
                // false. A null data() also gives false.
                val hasFreeVideoTime = result.data()?.run {
                    (duration > 0L) || (firstChargeDuration > 0L)
                } ?: false
                LogFacade.info(TAG, "getOne2oneUserAccountBalance hasFreeVideoTime = $hasFreeVideoTime resp = $result.")
                // The flag is updated only on Success and only if the service lookup returns a
                // non-null instance. A Failure leaves whatever flag the service already holds.
                ServiceHub.get(IVideoChatService::class.java)?.updateHasFreeVideoTime(hasFreeVideoTime)
            }
            is Result2.Failure -> {
                LogFacade.info(TAG, "getOne2oneUserAccountBalance fail")
            }
        }
        // The result is returned unchanged in both branches; the flag update is a side effect
        // only.
        return result
    }

    /**
     * type.value fills both liveBzType and interconnectBzType.
     */
    fun getCostStandard2(uid: Long, type: BusinessType, callback: IDataCallback<LpfExtbzPayphone.CostStandard>?) {
        val req = LpfExtbzPayphone.GetCostStandardReq()
        req.uid = uid
        req.liveBzType = type.value
        req.interconnectBzType = type.value
        //请求服务
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("getCostStandard")
            it.setServerName("lpfExtbzPayphone")
            it.setReqParam(req)
            LogFacade.info(TAG, "getCostStandard() mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<LpfExtbzPayphone.GetCostStandardResp> {
            override fun get(): LpfExtbzPayphone.GetCostStandardResp = LpfExtbzPayphone.GetCostStandardResp()

            override fun onMessageSuccess(response: ServiceResponse<LpfExtbzPayphone.GetCostStandardResp>) {
                LogFacade.info(TAG, "getCostStandard() response: ${response.message}")
                // On success only the costStandard sub-message reaches the caller, not the full
                // GetCostStandardResp.
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message.costStandard)
                } else {
                    // A non-zero server code and its message go straight to onDataNotAvailable.
                    val code = response.message.code
                    val message = response.message.message
                    callback?.onDataNotAvailable(code, message)
                }
            }

            // Transport failures report the ServiceFailResult code and message through the same
            // onDataNotAvailable path.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "getCostStandard() errorCode: $errorCode, ex: ${e?.message}")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }

        })
    }

    /**
     * 客户端调用接口 拉取开关状态
     */
    fun getInterconnectPaySwitch(uid: Long, sid: Long, liveBzType: Int, callback: (LpfExtbzPayphone.GetInterconnectPaySwitchResp?) -> Unit) {
        // The request carries sid, and liveBzType is copied into both business-type fields.
        val req = LpfExtbzPayphone.GetInterconnectPaySwitchReq()
        req.sid = sid
        req.liveBzType = liveBzType
        req.interconnectBzType = liveBzType
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("getInterconnectPaySwitch")
            it.setServerName("lpfExtbzPayphone")
            it.setReqParam(req)
            LogFacade.info(TAG, "getInterconnectPaySwitch mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<LpfExtbzPayphone.GetInterconnectPaySwitchResp> {
            override fun get(): LpfExtbzPayphone.GetInterconnectPaySwitchResp = LpfExtbzPayphone.GetInterconnectPaySwitchResp()
            override fun onMessageSuccess(response: ServiceResponse<LpfExtbzPayphone.GetInterconnectPaySwitchResp>) {
                LogFacade.info(TAG, "getInterconnectPaySwitch response: ${response.message}")
                val code = response.message.code
                val message = response.message.message
                // A non-zero code becomes null with no separate failure log; the raw response
                // logged above is the only trace of it.
                if (response.message.code == 0) {
                    callback?.invoke(response.message)
                } else {
                    callback?.invoke(null)
                }
            }

            // Transport failure also delivers null, so null on this callback means no usable
            // switch state.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "getInterconnectPaySwitch errorCode: $errorCode, ex: ${e?.message}")
                callback?.invoke(null)
            }
        })
    }

    /**
     * 申请连麦接口
     */
    fun applyLiveInterConnect(sid: Long?, liveBzType: Int, applyPosition: Int?, channelType: Int?, free: Boolean?, callback: IDataCallback<Int>?) {
        // A null sid or applyPosition is sent as 0. free is converted with BooleanUtil.orFalse
        // before assignment because the request field takes a non-null Boolean.
        val req = GirgirLiveplay.ApplyLiveInterConnectReq()
        req.sid = sid ?: 0
        req.position = applyPosition ?: 0
        req.liveBzType = liveBzType
        req.free = BooleanUtil.orFalse(free)
        req.interconnectBzType = liveBzType
        //请求
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("applyLiveInterConnect")
            it.setServerName("girgirLivePlay")
            it.setReqParam(req)
            LogFacade.info(TAG, "mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<GirgirLiveplay.ApplyLiveInterConnectResp> {
            override fun get(): GirgirLiveplay.ApplyLiveInterConnectResp = GirgirLiveplay.ApplyLiveInterConnectResp()
            override fun onMessageSuccess(response: ServiceResponse<GirgirLiveplay.ApplyLiveInterConnectResp>) {
                // A single log line records success or error together with the server code and
                // message.
                LogFacade.info(TAG, "applyLiveInterConnect ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message.message}]")
                if (response.message.code == 0) {
                    // On this path the Int passed to onDataLoaded is always 0, so it signals
                    // success and carries no other data.
                    callback?.onDataLoaded(response.message.code)
                } else {
                    callback?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            // Transport failures go to onDataNotAvailable with the ServiceFailResult's code and
            // message.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "applyLiveInterConnect onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })

    }

    /**
     * 查询可开播入口接口
     */
    suspend fun queryOpenLiveEntrance(): Result2<GirgirLiveplay.QueryOpenLiveEntranceResp> {
        val req = GirgirLiveplay.QueryOpenLiveEntranceResp()
        val rpcRequest = RpcRequest().apply {
            setFunctionName("queryOpenLiveEntrance")
            setServerName("girgirLivePlay")
            setReqParam(req)
        }
        // Unlike getOne2oneUserAccountBalance, this method has no side effect: it logs and returns
        // the Result2 from send as is.
        val result = send(rpcRequest, { GirgirLiveplay.QueryOpenLiveEntranceResp() },
                { code },
                { message }
        )
        LogFacade.info(TAG, "queryOpenLiveEntranceReq result = $result")
        return result
    }

    /**
     * 邀请进房
     */
    suspend fun queryInviteEnterRoomReq(inviteeUid: Long, sid: Long): Result2<GirgirLiveplay.InviteEnterRoomResp> {
        // Both the invitee and the room sid come from the caller without defaults.
        val req = GirgirLiveplay.InviteEnterRoomReq()
        req.inviteeUid = inviteeUid
        req.sid = sid
        val rpcRequest = RpcRequest().apply {
            setFunctionName("inviteEnterRoom")
            setServerName("girgirLivePlay")
            setReqParam(req)
        }
        // The invite outcome is returned to the caller as a Result2 without further inspection.
        val result = send(rpcRequest, { GirgirLiveplay.InviteEnterRoomResp() },
                { code },
                { message }
        )
        LogFacade.info(TAG, "queryInviteEnterRoomReq result = $result")
        return result
    }

    /**
     * 用户拉取接口 - 获取空闲接力房
     */
    fun getEmptyRoom(liveBzType: Int, interconnectBzType: Int, callback: IDataCallback<Long>?) {
        // channelType is always sent as 0; only the two business types vary per call.
        val req = LpfExtbzPayphone.GetEmptyRoomReq()
        req.liveBzType = liveBzType
        req.interconnectBzType = interconnectBzType
        req.channelType = 0
        //请求
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("getEmptyRoom")
            it.setServerName("lpfExtbzPayphone")
            it.setReqParam(req)
            LogFacade.info(TAG, "getEmptyRoomSid() mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<LpfExtbzPayphone.GetEmptyRoomResp> {
            override fun get(): LpfExtbzPayphone.GetEmptyRoomResp = LpfExtbzPayphone.GetEmptyRoomResp()
            override fun onMessageSuccess(response: ServiceResponse<LpfExtbzPayphone.GetEmptyRoomResp>) {
                LogFacade.info(TAG, "getEmptyRoomSid() response: ${response.message}")
                // On success only the sid of the returned room reaches onDataLoaded as a Long.
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message.sid)
                } else {
                    // A non-zero code forwards the server's code and message.
                    val code = response.message.code
                    val message = response.message.message
                    callback?.onDataNotAvailable(code, message)
                }
            }

            // Transport failure uses the ServiceFailResult's code and message instead.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "getEmptyRoomSid() errorCode: $errorCode, ex: ${e?.message}")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }

    /**
     * 取消连麦申请接口
     */
    fun cancelApplyLiveInterConnect(sid: Long?, callback: IDataCallback<Int>?) {
        // A null sid is sent as 0L.
        val req = GirgirLiveplay.CancelApplyLiveInterConnectReq()
        req.sid = sid ?: 0L
        //请求
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("cancelApplyLiveInterConnect")
            it.setServerName("girgirLivePlay")
            it.setReqParam(req)
            LogFacade.info(TAG, "mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<GirgirLiveplay.CancelApplyLiveInterConnectResp> {
            override fun get(): GirgirLiveplay.CancelApplyLiveInterConnectResp = GirgirLiveplay.CancelApplyLiveInterConnectResp()
            override fun onMessageSuccess(response: ServiceResponse<GirgirLiveplay.CancelApplyLiveInterConnectResp>) {
                LogFacade.info(TAG, "cancelApplyLiveInterConnect ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message.message}]")
                // As in applyLiveInterConnect, onDataLoaded receives the code, which is 0 whenever
                // this branch runs.
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message.code)
                } else {
                    callback?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            // Transport failure is logged with its code, message and exception, then forwarded to
            // onDataNotAvailable.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "cancelApplyLiveInterConnect onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })

    }

    /**
     *  从公共业务拉取计费数据接口
     * @param connectId 底层连接ID
     * @param callback 实时计费信息
     */
    fun getDualPayLiveData2(sid: Long, liveBzType: Int, interconnectBzType: Int, connectId: Long, callback: IDataCallback<LpfExtbzPayphone.GetDualPayLiveDataResp>?) {
        // Unlike most methods here, liveBzType and interconnectBzType are separate arguments and
        // go into the request unchanged.
        val req = LpfExtbzPayphone.GetDualPayLiveDataReq()
        req.sid = sid
        req.liveBzType = liveBzType
        req.interconnectBzType = interconnectBzType
        // connectId identifies the underlying connection whose billing data is requested.
        req.connectId = connectId

        //请求
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("getDualPayLiveData")
            it.setServerName("lpfExtbzPayphone")
            it.setReqParam(req)
            LogFacade.info(TAG, "getDualPayLiveData() mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<LpfExtbzPayphone.GetDualPayLiveDataResp> {
            override fun get(): LpfExtbzPayphone.GetDualPayLiveDataResp = LpfExtbzPayphone.GetDualPayLiveDataResp()
            override fun onMessageSuccess(response: ServiceResponse<LpfExtbzPayphone.GetDualPayLiveDataResp>) {
                LogFacade.info(TAG, "getDualPayLiveData() response: ${response.message}")
                // The full response is delivered on code 0; otherwise the code and message are
                // split out for onDataNotAvailable.
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message)
                } else {
                    val code = response.message.code
                    val message = response.message.message
                    callback?.onDataNotAvailable(code, message)
                }
            }

            // Transport failures are forwarded with the ServiceFailResult's code and message.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "getDualPayLiveData() errorCode: $errorCode, ex: ${e?.message}")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }

        })
    }

    /**
     * 保存开关接口
     */
    fun saveInterconnectPaySwitch(sid: Long, liveBzType: Int, needPay: Boolean, function: ((Boolean) -> Unit)?) {
        // liveBzType is copied into both business-type fields, and needPay carries the switch
        // value to save.
        val req = LpfExtbzPayphone.SaveInterconnectPaySwitchReq()
        req.sid = sid
        req.liveBzType = liveBzType
        req.interconnectBzType = liveBzType
        req.needPay = needPay

        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("saveInterconnectPaySwitch")
            it.setServerName("lpfExtbzPayphone")
            it.setReqParam(req)
            LogFacade.info(TAG, "saveInterconnectPaySwitch mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<LpfExtbzPayphone.SaveInterconnectPaySwitchResp> {
            override fun get(): LpfExtbzPayphone.SaveInterconnectPaySwitchResp = LpfExtbzPayphone.SaveInterconnectPaySwitchResp()
            override fun onMessageSuccess(response: ServiceResponse<LpfExtbzPayphone.SaveInterconnectPaySwitchResp>) {
                LogFacade.info(TAG, "saveInterconnectPaySwitch response: ${response.message}")
                // The Boolean tells the caller only whether the save succeeded; the response body
                // itself is not passed on.
                if (response.message.code == 0) {
                    function?.invoke(true)
                } else {
                    // A server-side error reports false and also shows a toast keyed by the error
                    // code. This runs on whatever thread the RPC callback arrives on.
                    function?.invoke(false)
                    ToastUtil.showToast(response.message.code)
                }
            }

            // A transport failure reports false without a toast, so only server-side errors show
            // one.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "saveInterconnectPaySwitch errorCode: $errorCode, ex: ${e?.message}")
                function?.invoke(false)
            }

        })
    }

    /**
     * 获取申请连麦列表
     */
    fun queryApplyAndOtherUserList(sid: Long?, position: Int, callback: IDataCallback<GirgirLiveplay.QueryApplyAndOtherUserListResp>?) {
        // A null sid is sent as 0. offset 0 and count 100 mean each call asks for at most the
        // first 100 entries, and no paging argument is exposed.
        val req = GirgirLiveplay.QueryApplyAndOtherUserListReq()
        req.sid = sid ?: 0
        req.position = position
        req.offset = 0
        req.count = 100
        //请求
        GirGirRpcService.request(RpcRequest().also {
            it.setFunctionName("queryApplyAndOtherUserList")
            it.setServerName("girgirLivePlay")
            it.setReqParam(req)
            LogFacade.info(TAG, "mFunctionName: ${it.getFunctionName()} mServerName: ${it.getServerName()} mReqParam: ${it.getReqParam()}")
        }, object : GirGirRpcService.CallBack<GirgirLiveplay.QueryApplyAndOtherUserListResp> {
            override fun get(): GirgirLiveplay.QueryApplyAndOtherUserListResp = GirgirLiveplay.QueryApplyAndOtherUserListResp()
            // The whole list response goes to onDataLoaded on code 0. Otherwise the server's code
            // and message go to onDataNotAvailable.
            override fun onMessageSuccess(response: ServiceResponse<GirgirLiveplay.QueryApplyAndOtherUserListResp>) {
                LogFacade.info(TAG, "queryApplyAndOtherUserList ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message.message}]")
                if (response.message.code == 0) {
                    callback?.onDataLoaded(response.message)
                } else {
                    callback?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            // Transport failures reuse onDataNotAvailable with the ServiceFailResult fields.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.info(TAG, "queryApplyAndOtherUserList onError [errorCode : ${errorCode.code} - ${errorCode.message}]$e")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }

    /**
     * 获取私密翻牌闪聊配置
     */
    fun getFlippedChatConfig(targetUid: Long, function: ((FindYouPrivilege.GetFlippedChatConfigResp?) -> Unit)?) {
        val req = FindYouPrivilege.GetFlippedChatConfigReq()
        req.targetUid = targetUid
        // Unlike the other callback methods, the outgoing request is not logged here.
        GirGirRpcService.request(RpcRequest().also {
            it.setServerName("findYouPrivilege")
            it.setFunctionName("getFlippedChatConfig")
            it.setReqParam(req)
        }, object : GirGirRpcService.CallBack<FindYouPrivilege.GetFlippedChatConfigResp> {
            override fun get(): FindYouPrivilege.GetFlippedChatConfigResp =
                    FindYouPrivilege.GetFlippedChatConfigResp()

            // On failure only an error log is written and function is never invoked, so a caller
            // waiting for it gets no call at all.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogFacade.errorMessage(TAG, "getFlippedChatConfig fail,errorCode = $errorCode,ex = $e")
            }

            override fun onMessageSuccess(response: ServiceResponse<FindYouPrivilege.GetFlippedChatConfigResp>) {
                val resp = response.message
                LogFacade.info(TAG, "getFlippedChatConfig onMessageSuccess,result = $resp")
                // function receives the response whatever its code, because this handler, unlike
                // the others, does not check code before passing it on.
                function?.invoke(resp)
            }
        })
    }


}
