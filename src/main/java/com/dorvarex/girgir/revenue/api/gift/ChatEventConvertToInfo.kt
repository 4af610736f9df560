/*
 * Maps six broadcast shapes onto ComboHitEvent by copying the sender, the receiver or the target
 * list, the gift id, count, combo hits, channel and expand string field by field. The three
 * suspend converters take the turnover protocol events and look the gift up through
 * IGiftUIService.findGift. The three plain converters take the revenue SDK beans, whose giftInfo
 * already holds the gift. Both paths end in the two-argument fillGift, which copies the gift
 * details only when a gift was found.
 */
package com.dorvarex.girgir.revenue.api.gift

import axis.ServiceHub
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboFinishInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.MultiGiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2
import giftbroadcast.GiftBroadcastEvent
import giftbroadcast.MultiGiftBroadcastEvent
import giftbroadcast.PropComboFinishNotify

/**
 * Turns the turnover gift broadcasts into the public screen's gift event. The gift's name, icon,
 * description and price come from the gift list of the channel the gift was used in.
 */
object ChatEventConvertToInfo {

    /**
     * Suspends while the gift is looked up, so it must be called from a coroutine.
     */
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
        // fillGift runs last because its lookup reads propsId and usedChannel, which must already
        // be set.
        fillGift(this)
    }

    /**
     * No single receiver is set, so recveruid stays 0 and recvernickname stays empty; the
     * receivers go into targetUsers instead.
     */
    suspend fun convertMultiGift(event: MultiGiftBroadcastEvent): ComboHitEvent = ComboHitEvent().apply {
        senderuid = event.uid
        sendernickname = event.senderNickname
        propsId = event.propsId
        count = event.count
        comboHits = event.comboHits
        usedChannel = event.usedChannel
        expend = event.expand
        // Each protocol target becomes a SendGiftParamV2.TargetUser built from its uid and
        // nickName.
        targetUsers = event.targetUsers.map { SendGiftParamV2.TargetUser(it.uid, it.nickName) }
        fillGift(this)
    }

    /**
     * Copies exactly the fields that convertGift copies, taken here from the combo-finish notify.
     */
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

    /** The revenue SDK's gift broadcast (its gift already looked up) as the public screen's event. */
    fun convertGiftInfo(info: GiftBroInfo): ComboHitEvent = ComboHitEvent().apply {
        senderuid = info.senderuid
        sendernickname = info.sendernickname
        // The receiver comes from the real receiver fields of GiftBroInfo.
        recveruid = info.realRecveruid
        recvernickname = info.realRecvernickname
        propsId = info.propsId
        count = info.count
        comboHits = info.comboHits
        usedChannel = info.usedChannel
        expend = info.expend
        fillGift(this, info.giftInfo)
    }

    fun convertGiftInfo(info: MultiGiftBroInfo): ComboHitEvent = ComboHitEvent().apply {
        senderuid = info.senderUid
        sendernickname = info.sendernickname
        propsId = info.propsId
        count = info.count
        comboHits = info.comboHits
        usedChannel = info.usedChannel
        expend = info.expend
        targetUsers = info.targetUsers
        fillGift(this, info.giftInfo)
    }

    fun convertGiftFinishInfo(info: GiftComboFinishInfo): ComboHitEvent = ComboHitEvent().apply {
        senderuid = info.senderuid
        sendernickname = info.sendernickname
        recveruid = info.recveruid
        recvernickname = info.recvernickname
        propsId = info.propsId
        count = info.count
        // A missing giftComboInfo gives 0 combo hits; for example, a finish info with
        // giftComboInfo null yields comboHits 0L.
        comboHits = info.giftComboInfo?.comboHits ?: 0L
        usedChannel = info.usedChannel
        expend = info.expend
        fillGift(this, info.giftInfo)
    }

    /**
     * If IGiftUIService is not found, the safe call yields null, and so does findGift when it
     * returns null; in either case fillGift leaves the event's gift fields at their defaults.
     */
    private suspend fun fillGift(info: ComboHitEvent) =
        fillGift(info, ServiceHub.AxisServices.get(IGiftUIService::class.java)?.findGift(info.propsId, info.usedChannel))

    private fun fillGift(info: ComboHitEvent, gift: GiftInfo?) {
        // With no gift, the event keeps type 0, propsName "", propsUrl "", desc null and price 0.
        gift ?: return
        info.type = gift.type
        info.propsName = gift.name ?: ""
        // Null parts count as empty: prefix "p/" and icon "a.png" give "p/a.png", and a null
        // prefix gives "a.png".
        info.propsUrl = "${gift.urlPrefix ?: ""}${gift.staticIcon ?: ""}"
        info.desc = gift.desc
        info.price = gift.currencyAmount
    }
}
