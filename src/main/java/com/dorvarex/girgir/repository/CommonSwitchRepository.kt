/*
 * Keeps an in-memory copy of the user's account switches and keeps it in step with the server
 * through RPC calls. Each save method builds a request object, sends it through GirGirRpcService,
 * and changes the matching field only when the reply carries code 0, then reports to the caller.
 * Transport failures and nonzero codes leave the fields unchanged. queryGeneralSwitchList reloads
 * the fields from the server's switch map, and saveTopicTemplateAuthorize starts that query when
 * it turns its switch on. The fields are plain mutable properties on the object, shared by every
 * caller.
 */
package com.dorvarex.girgir.repository

import app.log.LogFacade
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils
import rpc.ServiceResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CommonSwitchRepository {
    /**
     * Mirrors the switch the query delivers under key 0; it is true only when the last saved or
     * fetched value was exactly 1, and setting it off through savePersonalizedRecommend also
     * clears both auto hello flags.
     */
    var personalityRecommendOpen: Boolean = false
    /**
     * Send side of auto hello, key 1 in the query; it is written by saveAutoSayHi when isSend is
     * true, and savePersonalizedRecommend can reset it to false.
     */
    var autoSayHiSendHello: Boolean = false
    /**
     * Receive side of auto hello, key 2 in the query; it is written by saveAutoSayHi when isSend
     * is false, and savePersonalizedRecommend can reset it to false.
     */
    var autoSayHiReceiveHello: Boolean = false
    /**
     * Key 3 in the query; updateMaskedPlayPriority sets it true only for the value 1.
     */
    var maskedPlayPriorityOpen: Boolean = false
    /**
     * Unlike the Boolean switches, this holds the raw integer from key 4 or from the last
     * successful save, so values other than 0 and 1 are kept as given.
     */
    var topicTemplateAuthorize = 0

    /**
     *保存用户聊天话题模版授权打开开关
     */
    suspend fun saveTopicTemplateAuthorize(topicTempAuthorize: Int) = suspendCoroutine<Boolean> {
        // Connectivity is checked before any request is built: with no network a toast is shown
        // and the coroutine resumes with false at once, so nothing is sent and
        // topicTemplateAuthorize keeps its old value.
        val networkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())
        if (!networkAvailable) {
            ToastUtils.showToastRes(R.string.network_error)
            it.resume(false)
            return@suspendCoroutine
        }
        val req = FindYouYrpcNotice.SaveTopicTemplateAuthorizeReq()
        req.topicTempAuthorize = topicTempAuthorize

        val request = RpcRequest()
        request.setFunctionName("saveTopicTemplateAuthorize")
        request.setServerName("findYouYrpcNotice")
        request.setReqParam(req)
        LogFacade.info(
            "CommonSwitchRepository",
            "mFunctionName: ${request.getFunctionName()} mServerName: ${request.getServerName()} mReqParam: ${request.getReqParam()}"
        )
        // The callback resumes the suspended caller from whichever branch the service invokes, so
        // the caller gets true only for a code 0 reply. The get method returns a new empty
        // response of the expected type.
        GirGirRpcService.sendRequest(
            request,
            object :
                GirGirRpcService.CallBack<FindYouYrpcNotice.SaveTopicTemplateAuthorizeResp> {
                override fun onMessageSuccess(response: ServiceResponse<FindYouYrpcNotice.SaveTopicTemplateAuthorizeResp>) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "saveTopicTemplateAuthorize ${if (response.getData().code == 0) "Success " else "onError"}code : ${
                            response.getData().code} -  ${
                            response.getData()}]"
                    )
                    LogFacade.info("CommonSwitchRepository", "saveTopicTemplateAuthorize Thread " + Thread.currentThread())
                    // On code 0, asking for value 1 also starts a full switch query with no
                    // callback, so this method neither waits for that query nor reports its
                    // result; the local field is then set to the requested value before resuming
                    // with true.
                    if (response.getData().code == 0) {
                        if (topicTempAuthorize == 1) {//如果打开
                            queryGeneralSwitchList()
                        }
                        topicTemplateAuthorize = topicTempAuthorize
                        it.resume(true)
                    } else {
                        // A nonzero code leaves topicTemplateAuthorize untouched and resumes with
                        // false; the server message is only logged.
                        it.resume(false)
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "saveTopicTemplateAuthorize onError [errorCode : ${errorCode.getResultCode()} - ${errorCode.getDescription()}]" + e
                    )
                    // A transport failure also resumes with false, so the caller cannot tell it
                    // apart from a nonzero code or from having no network.
                    it.resume(false)
                }

                override fun get(): FindYouYrpcNotice.SaveTopicTemplateAuthorizeResp {
                    return FindYouYrpcNotice.SaveTopicTemplateAuthorizeResp()
                }
            }
        )
    }

    /**
     * Saves the personalized recommendation status. Locally only the value 1 counts as on, and any
     * other value counts as off. The callback may be null, in which case a success only updates
     * the fields.
     */
    fun savePersonalizedRecommend(
        recommendStatus: Int,
        callback: IDataCallback<GirgirUser.SavePersonalizedRecommendResp>?
    ) {
        val req = GirgirUser.SavePersonalizedRecommendReq()
        req.recommendStatus = recommendStatus

        val request = RpcRequest()
        request.setFunctionName("savePersonalizedRecommend")
        request.setServerName("girgirUser")
        request.setReqParam(req)
        GirGirRpcService.sendRequest(
            request,
            object : GirGirRpcService.CallBack<GirgirUser.SavePersonalizedRecommendResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "savePersonalizedRecommendReq() onError [errorCode : ${errorCode.getResultCode()} - ${errorCode.getDescription()}]${e}"
                    )
                    // Service failures pass the service's result code and description to the
                    // callback and change no field.
                    callback?.onDataNotAvailable(errorCode.getResultCode(), errorCode.getDescription())
                }

                override fun onMessageSuccess(response: ServiceResponse<GirgirUser.SavePersonalizedRecommendResp>) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "savePersonalizedRecommendReq() ${if (response.getData().code == 0) "Success " else "onError"}code : ${response.getData().code} -  ${response.getData().message}]"
                    )
                    val resp = response.getData()
                    // Example: status 0 with reply code 0 sets personalityRecommendOpen to false
                    // and also clears both auto hello flags locally, with no saveAutoSayHi call;
                    // status 1 leaves those flags as they were.
                    when (resp.code) {
                        0 -> {
                            personalityRecommendOpen = (recommendStatus == 1)
                            if (!personalityRecommendOpen) {
                                autoSayHiSendHello = false
                                autoSayHiReceiveHello = false
                            }
                            callback?.onDataLoaded(resp)
                        }
                        else -> callback?.onDataNotAvailable(resp.code, resp.message)
                    }
                }

                override fun get(): GirgirUser.SavePersonalizedRecommendResp {
                    return GirgirUser.SavePersonalizedRecommendResp()
                }
            }
        )
    }

    /**
     * Saves the masked play priority value and, on code 0, sets maskedPlayPriorityOpen from it,
     * with 1 meaning on.
     */
    fun updateMaskedPlayPriority(
        maskedPlayPriority: Int,
        callback: IDataCallback<GirgirUser.UpdateMaskedPlayPriorityResp>?
    ) {
        val req = GirgirUser.UpdateMaskedPlayPriorityReq()
        req.maskedPlayPriority = maskedPlayPriority

        val request = RpcRequest()
        request.setFunctionName("updateMaskedPlayPriority")
        request.setServerName("girgirUser")
        request.setReqParam(req)
        GirGirRpcService.sendRequest(
            request,
            object : GirGirRpcService.CallBack<GirgirUser.UpdateMaskedPlayPriorityResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "saveFaceMaskedPrioritySwitchReq() onError [errorCode : ${errorCode.getResultCode()} - ${errorCode.getDescription()}]${e}"
                    )
                    // A failure reaches the callback with the service's code and description, and
                    // maskedPlayPriorityOpen keeps its value.
                    callback?.onDataNotAvailable(errorCode.getResultCode(), errorCode.getDescription())
                }

                override fun onMessageSuccess(response: ServiceResponse<GirgirUser.UpdateMaskedPlayPriorityResp>) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "saveFaceMaskedPrioritySwitchReq() ${if (response.getData().code == 0) "Success " else "onError"}code : ${response.getData().code} -  isOpen $maskedPlayPriority]"
                    )
                    val resp = response.getData()
                    when (resp.code) {
                        // The callback runs before maskedPlayPriorityOpen is assigned, so code in
                        // onDataLoaded that reads the field still sees the previous value.
                        0 -> {
                            callback?.onDataLoaded(resp)
                            maskedPlayPriorityOpen = (maskedPlayPriority == 1)
                        }
                        else -> callback?.onDataNotAvailable(resp.code, resp.message)
                    }
                }

                override fun get(): GirgirUser.UpdateMaskedPlayPriorityResp {
                    return GirgirUser.UpdateMaskedPlayPriorityResp()
                }
            })
    }

    /**
     * Fetches every switch in one request. The callback defaults to null so
     * saveTopicTemplateAuthorize can call it bare; the fields are still refreshed either way.
     */
    fun queryGeneralSwitchList(callback: IDataCallback<GirgirUser.QueryGeneralSwitchListResp>? = null) {
        val req = GirgirUser.QueryGeneralSwitchListReq()

        val request = RpcRequest()
        request.setFunctionName("queryGeneralSwitchList")
        request.setServerName("girgirUser")
        request.setReqParam(req)
        GirGirRpcService.sendRequest(
            request,
            object : GirGirRpcService.CallBack<GirgirUser.QueryGeneralSwitchListResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "queryGeneralSwitchList() onError [errorCode : ${errorCode.getResultCode()} - ${errorCode.getDescription()}]${e}"
                    )
                    callback?.onDataNotAvailable(errorCode.getResultCode(), errorCode.getDescription())
                }

                override fun onMessageSuccess(response: ServiceResponse<GirgirUser.QueryGeneralSwitchListResp>) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "queryGeneralSwitchList() ${if (response.getData().code == 0) "Success " else "onError"}message : ${response.getData()}"
                    )
                    val resp = response.getData()
                    when (resp.code) {
                        0 -> {
                            // A null switchMap changes no field but still reports success. Keys
                            // missing from the map keep their old values, and keys outside 0 to 4
                            // are ignored. Example: a map of 0 to 1, 3 to 0 and 4 to 2 sets
                            // personalityRecommendOpen true, maskedPlayPriorityOpen false and
                            // topicTemplateAuthorize 2, and leaves both auto hello flags alone.
                            resp.switchMap?.apply {
                                forEach { (k, v) ->
                                    val isOpen = (v == 1)
                                    when (k) {
                                        0 -> personalityRecommendOpen = isOpen
                                        1 -> autoSayHiSendHello = isOpen
                                        2 -> autoSayHiReceiveHello = isOpen
                                        3 -> maskedPlayPriorityOpen = isOpen
                                        4 -> topicTemplateAuthorize = v
                                    }
                                }
                            }
                            LogFacade.info("CommonSwitchRepository",
                                "isOpenPersonalityRecommend = $personalityRecommendOpen" +
                                        " isAutoSayHiSendHello = $autoSayHiSendHello" +
                                        " isAutoSayHiReceiveHello = $autoSayHiReceiveHello" +
                                        " isMaskedPlayPriorityOpen = $maskedPlayPriorityOpen")
                            callback?.onDataLoaded(resp)
                        }
                        else -> callback?.onDataNotAvailable(resp.code, resp.message)
                    }
                }

                override fun get(): GirgirUser.QueryGeneralSwitchListResp {
                    return GirgirUser.QueryGeneralSwitchListResp()
                }
            }
        )
    }

    /**
     * Changes one auto hello side per call: autoSayHiSendStatus carries the value for whichever
     * side isSend picks, despite its name, and the other side is sent as -1.
     */
    fun saveAutoSayHi(
        autoSayHiSendStatus: Int,
        isSend: Boolean,
        callback: IDataCallback<GirgirUser.SaveAutoSayHiResp>?
    ) {
        val req = GirgirUser.SaveAutoSayHiReq()
        // Example: isSend false with value 1 sends autoSayHiSendStatus -1 and
        // autoSayHiReceiveStatus 1.
        when {
            isSend -> {
                req.autoSayHiSendStatus = autoSayHiSendStatus
                req.autoSayHiReceiveStatus = -1
            }
            else -> {
                req.autoSayHiSendStatus = -1
                req.autoSayHiReceiveStatus = autoSayHiSendStatus
            }
        }

        val request = RpcRequest()
        request.setFunctionName("saveAutoSayHi")
        request.setServerName("girgirUser")
        request.setReqParam(req)
        GirGirRpcService.sendRequest(
            request,
            object : GirGirRpcService.CallBack<GirgirUser.SaveAutoSayHiResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "saveAutoSayHiReq() onError [errorCode : ${errorCode.getResultCode()} - ${errorCode.getDescription()}]${e}"
                    )
                    // On failure neither auto hello flag changes, and the callback gets the
                    // service's code and description.
                    callback?.onDataNotAvailable(errorCode.getResultCode(), errorCode.getDescription())
                }

                override fun onMessageSuccess(response: ServiceResponse<GirgirUser.SaveAutoSayHiResp>) {
                    LogFacade.info(
                        "CommonSwitchRepository",
                        "saveAutoSayHiReq() ${if (response.getData().code == 0) "Success " else "onError"}code : ${response.getData().code} -  ${response.getData().message}]"
                    )
                    val resp = response.getData()
                    when (resp.code) {
                        0 -> {
                            // On code 0 only the side chosen by isSend is updated locally,
                            // becoming true for the value 1 and false otherwise, and the callback
                            // follows.
                            when {
                                isSend -> autoSayHiSendHello = (autoSayHiSendStatus == 1)
                                else -> autoSayHiReceiveHello = (autoSayHiSendStatus == 1)
                            }
                            callback?.onDataLoaded(resp)
                        }
                        else -> callback?.onDataNotAvailable(resp.code, resp.message)
                    }
                }

                override fun get(): GirgirUser.SaveAutoSayHiResp {
                    return GirgirUser.SaveAutoSayHiResp()
                }
            }
        )
    }
}
