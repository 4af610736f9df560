package com.dorvarex.girgir.components.redenvelope

import android.view.View
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouMission
import com.jxinsurance.tcqianshou.R
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The room's new-user gift (red envelope): loaded from findYouMission getNewUserGift for the room; its entry shows
 * while the gift has awards and opens [NewUserGiftDialog], whose taking the gift reloads it.
 */
class RedEnvelopeComponent(
    helper: IComponentHelper<IRoomContextProxy>,
    priority: Int = 0,
    isInitOnRegistry: Boolean = true,
    containerId: Int
) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), IRedEnvelopeComponent {

    private var gift: FindYouMission.NewUserGift? = null

    override fun attachToManager(manager: IComponentManager?) {
        manager?.addLoadedComponent(IRedEnvelopeComponent::class.java, this)
    }

    override fun detachFromManager(manager: IComponentManager?) {
        manager?.removeUnloadedComponent(IRedEnvelopeComponent::class.java)
    }

    override fun onContentReady() {
        wrapperView?.findViewById<View>(R.id.tv_red_envelope)?.setOnClickListener {
            NewUserGiftDialog().bindGift(gift, { updateNewUserGiftData() }, {}).show(contextProxy.getContext())
        }
    }

    override fun onInitView() {
        updateNewUserGiftData()
    }

    override fun layoutId(): Int = R.layout.layout_room_red_envelope

    override fun tagName(): String = "RedEnvelopeComponent"

    override fun getNewUserGiftData(): FindYouMission.NewUserGift? = gift

    override fun updateNewUserGiftData() {
        val req = ProtocolRequest().apply {
            serverName = "findYouMission"
            functionName = "getNewUserGift"
            reqParam = FindYouMission.GetNewUserGiftReq().also { it.sid = getSid() }
        }
        ProtocolService.send(req, object : ProtocolService.CallBack<FindYouMission.GetNewUserGiftResp> {
            override fun get() = FindYouMission.GetNewUserGiftResp()

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i(tagName(), "getNewUserGift failed $errorCode")
            }

            override fun onMessageSuccess(response: MessageResponse<FindYouMission.GetNewUserGiftResp>) {
                if (isDestroyed()) return
                gift = response.message.newUserGift?.takeIf { response.message.code == 0 && !it.awardInfos.isNullOrEmpty() }
                wrapperView?.findViewById<View>(R.id.tv_red_envelope)?.visibility = if (gift != null) View.VISIBLE else View.GONE
            }
        })
    }
}
