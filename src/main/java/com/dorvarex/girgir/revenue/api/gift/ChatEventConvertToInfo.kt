package com.dorvarex.girgir.revenue.api.gift

import axis.ServiceHub
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2
import giftbroadcast.GiftBroadcastEvent
import giftbroadcast.MultiGiftBroadcastEvent
import giftbroadcast.PropComboFinishNotify

/**
 * Turns the turnover gift broadcasts into the public screen's gift event. The gift's name, icon,
 * description and price come from the gift list of the channel the gift was used in.
 */
object ChatEventConvertToInfo {

    suspend fun convertGift(event: GiftBroadcastEvent): ComboHitEvent = ComboHitEvent().apply {
        senderuid = event.uid
        sendernickname = event.senderNickname
        recveruid = event.recvUid
        recvernickname = event.recvNickname
        propsId = event.propsId
        count = event.count
        comboHits = event.comboHits
        usedChannel = event.usedChannel
        expend = event.expand
        fillGift(this)
    }

    suspend fun convertMultiGift(event: MultiGiftBroadcastEvent): ComboHitEvent = ComboHitEvent().apply {
        senderuid = event.uid
        sendernickname = event.senderNickname
        propsId = event.propsId
        count = event.count
        comboHits = event.comboHits
        usedChannel = event.usedChannel
        expend = event.expand
        targetUsers = event.targetUsers.map { SendGiftParamV2.TargetUser(it.uid, it.nickName) }
        fillGift(this)
    }

    suspend fun convertComboFinish(event: PropComboFinishNotify): ComboHitEvent = ComboHitEvent().apply {
        senderuid = event.uid
        sendernickname = event.senderNickname
        recveruid = event.recvUid
        recvernickname = event.recvNickname
        propsId = event.propsId
        count = event.count
        comboHits = event.comboHits
        usedChannel = event.usedChannel
        expend = event.expand
        fillGift(this)
    }

    private suspend fun fillGift(info: ComboHitEvent) {
        val gift = ServiceHub.AxisServices.get(IGiftUIService::class.java)?.findGift(info.propsId, info.usedChannel) ?: return
        info.propsName = gift.name ?: ""
        info.propsUrl = "${gift.urlPrefix ?: ""}${gift.staticIcon ?: ""}"
        info.desc = gift.desc
        info.price = gift.currencyAmount
    }
}
