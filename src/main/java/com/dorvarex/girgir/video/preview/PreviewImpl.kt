/*
 * Backs the prepare screen's state with LiveData. onCreate starts two independent requests, the
 * config for roomTypes and the channel list for channelInfoList, and each callback sets its value
 * when it arrives. changeSelectChannelInfoByLiveBzType reads channelInfoList at the moment it is
 * called, so a call before the list has loaded selects null. requestLivePermission may be called
 * repeatedly; each answer replaces livePermission, which reaches observers through
 * observerLivePermission.
 */
package com.dorvarex.girgir.video.preview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.home.ConfigManager
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.yy.liveplatform.proto.nano.GirgirMedia
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.klog.api.Logger
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * On create it loads the live types the server offers (the app's config) and the channels the user
 * may go live in (lpfLiveRoomTemplateV2 getChannelInfoList, channels of type 2). Asks the server
 * whether this user may start a live; the answer (null on a failure) reaches the prepare screen
 * through observerLivePermission.
 */
class PreviewImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel), IPrepare {
    /**
     * Private so that only this class writes it; here null means the last check failed.
     */
    private val livePermission = MutableLiveData<GirgirMedia.CheckLivePermissionResp?>()
    override val roomTypes = MutableLiveData<List<Int>>()
    override val channelInfoList = MutableLiveData<List<ChannelInfoWithLiveBzType>>()
    override val selectChannelInfo = MutableLiveData<ChannelInfoWithLiveBzType>()

    override fun onCreate() {
        // From the config result, only its roomTypes are kept.
        ConfigManager.requestConfig({ roomTypes.value = it.roomTypes }, false)
        ProtocolRequest().run {
            serverName = "lpfLiveRoomTemplateV2"
            functionName = "getChannelInfoList"
            // Asks only for channels of type 2.
            reqParam = LpfLiveroomtemplateV2.GetChannelInfoListReq().also { it.channelTypes = intArrayOf(2) }
            ProtocolService.send(this, object : ProtocolService.CallBack<LpfLiveroomtemplateV2.GetChannelListResp> {
                override fun get() = LpfLiveroomtemplateV2.GetChannelListResp()

                override fun onMessageSuccess(result: MessageResponse<LpfLiveroomtemplateV2.GetChannelListResp>) {
                    // Each channel is paired with its own liveBzType, which later selection by
                    // live type matches on. The new list replaces any earlier one.
                    channelInfoList.value = result.message.channelInfos.map { ChannelInfoWithLiveBzType(it, it.liveBzType) }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    // On failure channelInfoList is left as it was (it has no value before the
                    // first success), so selection then yields null.
                    Logger.i("PreviewImpl", "getChannelInfoList failed ${errorCode.resultCode} $ex")
                }
            })
        }
    }

    override fun changeSelectChannelInfoByLiveBzType(liveBzType: Int) {
        // The first match in server order wins. For example, channels of types [3, 5, 3] with
        // liveBzType 3 select the first of the two. No match, or no list yet, sets null.
        selectChannelInfo.value = channelInfoList.value?.firstOrNull { it.liveBzType == liveBzType }
    }

    override fun requestLivePermission(liveBzType: Int) {
        ProtocolRequest().run {
            serverName = "lpfMedia"
            functionName = "checkLivePermission"
            reqParam = GirgirMedia.CheckLivePermissionReq().also { it.liveBzType = liveBzType }
            ProtocolService.send(this, object : ProtocolService.CallBack<GirgirMedia.CheckLivePermissionResp> {
                override fun get() = GirgirMedia.CheckLivePermissionResp()

                override fun onMessageSuccess(result: MessageResponse<GirgirMedia.CheckLivePermissionResp>) {
                    livePermission.value = result.message
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    Logger.i("PreviewImpl", "checkLivePermission failed ${errorCode.resultCode} $ex")
                    // Failure is published as null, so observers receive a value for every
                    // request, whether it succeeded or not.
                    livePermission.value = null
                }
            })
        }
    }

    override fun observerLivePermission(owner: LifecycleOwner, observer: Observer<GirgirMedia.CheckLivePermissionResp?>) {
        // Observation follows owner's lifecycle. An observer added later still receives the latest
        // value already set.
        livePermission.observe(owner, observer)
    }
}
