/*
 * Drives home-screen actions that are triggered by bus events or by the screen itself. The view
 * model registers with Sly on creation and unregisters in onCleared, so its @MessageBinding
 * methods receive login, payment and push events only while it lives. A payment event walks a
 * fallback chain: date rooms first, then party rooms, and finally handleRoomSids picks which room
 * to enter. Recommended users come back through a suspend wrapper, and old-friend notices are
 * published through oldFriendLiveData.
 */
package com.dorvarex.girgir.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import services.ServiceHub
import logging.Logger
import com.duowan.voice.videochat.api.IMediaCenter
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.NetworkUtils
import tv.athena.util.AppContextHolder
import login.LoginSuccessEvent
import push.PushMessage
import rpc.ServiceResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainViewModel : ViewModel() {

    /**
     * Receives the response on success, or null when the server code is non-zero or the call
     * fails, so observers must accept null.
     */
    val oldFriendLiveData = SafeLiveData<GirgirNotice.OldFriendLoginNoticeResp>()

    init {
        Sly.subscribe(this)
    }

    override fun onCleared() {
        super.onCleared()
        Sly.unsubscribe(this)
    }

    /**
     * Runs on each login success; the follow cache is cleared only if the follow service is
     * registered.
     */
    @MessageBinding
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        ServiceHub.getService(IFollowService::class.java)?.clearCache()
    }

    @MessageBinding
    fun onUserGenderChangeUnicast(message: PushMessage) {
        // Push messages of every kind reach this method; only this server and function pair is
        // handled, and it is only logged.
        if (message.serverName == "girgirUser" && message.funcName == "userGenderChangeUnicast") {
            try {
                Logger.info("MainViewModel", "userGenderChangeUnicast :" +
                    GirgirUser.UserGenderChangeUnicast.parseFrom(message.data))
            } catch (e: Exception) {
                Logger.error("MainViewModel", "parse userGenderChangeUnicast fail", e)
            }
        }
    }

    @MessageBinding
    fun parsePayUpGradeEvent(event: PayUpEvent) {

        Logger.info("MainViewModel", "parsePayUpGradeEvent()")

        // Without a network nothing is requested; the user only sees a toast.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        HomeRepository.getDateRoomList(0, object : IDataCallback<GirgirLiveplay.GetDateRoomListResp> {
            override fun onDataLoaded(rsp: GirgirLiveplay.GetDateRoomListResp) {
                // Example: a non-empty list enters its first room with that room's liveBzType; an
                // empty list or a failed request falls back to the party room list.
                if (rsp.roomInfoList.isNullOrEmpty()) {
                    loadPartyRoomList()
                } else {
                    val dateRoomInfo = rsp.roomInfoList[0]
                    handleRoomSids(dateRoomInfo.sid, 0, dateRoomInfo.liveBzType)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                loadPartyRoomList()
            }
        })
    }

    suspend fun fetchRecommendUsers(): List<GirgirUser.RecommendUserInfo> {
        // Suspends until either callback fires; a failure resumes with an empty list, so callers
        // never see an error from this path.
        return suspendCoroutine { cont ->
            val extra = HashMap<String, String>(1)
            extra["gender"] = "0"
            HomeRepository.getRecommendUserList(1, extra, object : IDataCallback<List<GirgirUser.RecommendUserInfo>> {
                override fun onDataLoaded(result: List<GirgirUser.RecommendUserInfo>) {
                    cont.resume(result)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    cont.resume(emptyList())
                }

            }, true)
        }
    }

    /**
     * 获取包房列表数据
     */
    fun loadPartyRoomList() {
        // Stays 0 when the list is empty, which handleRoomSids treats as no room.
        var sid = 0L
        HomeRepository.getPartyRoomList(0, object : IDataCallback<GirgirLiveplay.GetPartyRoomListResp> {

            override fun onDataLoaded(rsp: GirgirLiveplay.GetPartyRoomListResp) {
                if (!rsp.roomInfoList.isNullOrEmpty()) {
                    val partyInfoList = rsp.roomInfoList[0]
                    sid = partyInfoList.sid
                }
                // Example: if the first party room has sid 42, this calls handleRoomSids(0, 42)
                // and enters room 42; an empty list passes 0 and enters nothing.
                handleRoomSids(0, sid)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                handleRoomSids(0, 0)
            }
        })
    }

    /**
     * A value of 0 means no room. dateSid wins when both are set, and when both are 0 nothing is
     * entered. dateType is the date room's live type, which takes it to the blind-date page.
     */
    fun handleRoomSids(dateSid: Long, partySid: Long, dateType: Int = 0) {
        Logger.info("MainViewModel", "handlerResp(),dateSid = $dateSid,partySid = $partySid")

        if (dateSid != 0L) {
            ServiceHub.getService(IMediaCenter::class.java)
                    ?.enterRoom(
                            AppContextHolder.appContext,
                            "1", dateSid, autoJoin = true, roomType = dateType
                    )
            return
        }
        if (partySid != 0L) {
            //进入房间
            ServiceHub.getService(IMediaCenter::class.java)
                    ?.enterRoom(
                            AppContextHolder.appContext,
                            "1", partySid, autoJoin = true
                    )
        }

    }

    /**
     * Asks the notice server for old friends who logged in and reports the outcome only through
     * oldFriendLiveData; nothing is returned.
     */
    fun fetchOldFriendList(){
        val req = GirgirNotice.OldFriendLoginNoticeReq()
        val rpcRequest = RpcRequest().apply {
            this.functionName = "queryOldUserLoginNotice"
            this.serverName = "girgirNotice"
            this.reqParam = req
            Logger.info("MainViewModel", "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
        }
        GirGirRpcService.request(rpcRequest, object : GirGirRpcService.CallBack<GirgirNotice.OldFriendLoginNoticeResp> {
            // Supplies a fresh empty response instance to the RPC service for this call.
            override fun get(): GirgirNotice.OldFriendLoginNoticeResp {
                return GirgirNotice.OldFriendLoginNoticeResp()
            }

            override fun onMessageSuccess(response: ServiceResponse<GirgirNotice.OldFriendLoginNoticeResp>) {
                val resp = response.data
                Logger.info("MainViewModel", "fetchOldFriendList success, errorCode: ${resp.code}, " +
                    "message: ${resp.message} size: ${resp.oldFriendList?.size}")

                // A code of 0 is the only success; any other code clears observers with null, the
                // same as a transport failure.
                if (resp.code == 0) {
                    oldFriendLiveData.postValue(resp)
                } else {
                    oldFriendLiveData.postValue(null)
                }
            }
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                Logger.info("MainViewModel", "fetchOldFriendList errorCode = $errorCode")
                oldFriendLiveData.postValue(null)
            }
        })
    }

    fun observeOldFriendLogin(owner: LifecycleOwner, observer: Observer<GirgirNotice.OldFriendLoginNoticeResp>) =  oldFriendLiveData.observe(owner ,observer)

    companion object
}
