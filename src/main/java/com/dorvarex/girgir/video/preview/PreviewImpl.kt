package com.dorvarex.girgir.video.preview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.yy.liveplatform.proto.nano.GirgirMedia
import tv.athena.klog.api.Logger
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Asks the server whether this user may start a live; the answer (null on a failure) reaches the
 * prepare screen through observerLivePermission.
 */
class PreviewImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel), IPrepare {
    private val livePermission = MutableLiveData<GirgirMedia.CheckLivePermissionResp?>()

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
                    livePermission.value = null
                }
            })
        }
    }

    override fun observerLivePermission(owner: LifecycleOwner, observer: Observer<GirgirMedia.CheckLivePermissionResp?>) {
        livePermission.observe(owner, observer)
    }
}
