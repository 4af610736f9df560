/*
 * Backs the room's activity area. The banner URL, the activity list and the window notice come
 * from the IActivityBanner API, which is looked up again on each call. The send-to-all-mics info
 * and the guest count are owned here. setSid calls loadData only when the sid changes; loadData
 * recounts the mic guests at once and asks findYouMission for the gift info. checkWechatStatus
 * uses the same private send helper.
 */
package com.dorvarex.girgir.components.roomactivitycomponent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.activitybanner.IActivityBanner
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouMission
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.ActivityInfo
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.ActivityWindowListNotice
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The room's activity area: the banner and its activities (the room's [IActivityBanner]), and the gift to all
 * mics (findYouMission getSendAllMikesInfo) with the number of guests it reaches.
 */
class RoomActivityViewModel : ViewModel() {

    /**
     * Starts at 0, so a first setSid(0) is skipped and loads nothing.
     */
    private var sid = 0L
    private val sendAllMikesResult = MutableLiveData<FindYouMission.GetSendAllMikesInfoResp>()
    private val micCount = MutableLiveData<Int>()

    private fun banner() = LiveExitHelper.instance.getApi(IActivityBanner::class.java)

    fun setSid(sid: Long) {
        // Calling again with the current sid sends no request and leaves both LiveData values as
        // they are.
        if (sid == this.sid) return
        this.sid = sid
        loadData()
    }

    fun getSendAllMikesResult(): LiveData<FindYouMission.GetSendAllMikesInfoResp> = sendAllMikesResult

    /** The guests on the room's mics (the host's mic 1 not counted). */
    fun getMicCount(): LiveData<Int> = micCount

    /**
     * When the banner API is absent, each call returns a new MutableLiveData that never emits. An
     * observer attached to it gets nothing, even if the API appears later.
     */
    fun getBannerUrl(): LiveData<String> = banner()?.activityBannerUrl ?: MutableLiveData()

    fun getActivityInfos(): LiveData<List<ActivityInfo>> = banner()?.activityInfos ?: MutableLiveData()

    fun getActivityWindowNotice(): LiveData<ActivityWindowListNotice> = banner()?.activityWindowListNoticeData ?: MutableLiveData()

    fun queryBannerStatus() {
        banner()?.queryActivityBannerStatus()
    }

    /** The server allows this user to send the gift to all mics. */
    fun canSendAllMic(): Boolean = sendAllMikesResult.value?.canSend == true

    fun loadData() {
        // Counts entries whose position is not 1 and that carry a user. For example, position 1
        // (host), position 2 with a user and position 3 empty give 1. If the API, watchApi or
        // micInfos is null, the count is 0.
        micCount.value = LiveExitHelper.instance.getApi(ILiveMidPlatform::class.java)?.watchApi?.micInfos
            ?.count { (pos, info) -> pos != 1 && info?.user != null } ?: 0
        val req = FindYouMission.GetSendAllMikesInfoReq().also { it.sid = sid }
        send("getSendAllMikesInfo", req, { FindYouMission.GetSendAllMikesInfoResp() }) {
            // A non-zero code keeps the previous result, so canSendAllMic keeps its last answer.
            // Failures are only logged by send.
            if (it.code == 0) sendAllMikesResult.value = it
        }
    }

    /** Shows the QR code ([show] gets the account's name) unless the user follows the account already. */
    fun checkWechatStatus(qrCodeUrl: String, show: (String) -> Unit) {
        if (qrCodeUrl.isEmpty()) return
        val req = FindYouMission.CheckWechatStatusReq().also { it.qrCodeUrl = qrCodeUrl }
        send("checkWechatStatus", req, { FindYouMission.CheckWechatStatusResp() }) {
            // Users who already follow the account, and non-zero codes, get no call to show.
            if (it.code == 0 && !it.followed) show(it.wechat)
        }
    }

    /**
     * make supplies the empty response object that the protocol layer fills. done runs only on
     * success; failures are logged and never reach the caller.
     */
    private fun <T : com.google.protobuf.nano.MessageNano> send(func: String, req: com.google.protobuf.nano.MessageNano, make: () -> T, done: (T) -> Unit) {
        val request = ProtocolRequest().apply {
            serverName = "findYouMission"
            functionName = func
            reqParam = req
        }
        ProtocolService.send(request, object : ProtocolService.CallBack<T> {
            override fun get() = make()

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i("RoomActivityViewModel", "$func failed $errorCode")
            }

            override fun onMessageSuccess(response: MessageResponse<T>) {
                done(response.message)
            }
        })
    }
}
