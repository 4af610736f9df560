// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): reads the turnover broadcasts
// into the SDK's gift beans.
package com.yy.mobile.framework.revenuesdk.gift.util

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboFinishInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.MultiGiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2
import giftbroadcast.GiftBroadcastEvent
import giftbroadcast.MultiGiftBroadcastEvent
import giftbroadcast.PropComboFinishNotify

object BroadcastMsgParser {
    /** The combo-finish notice as a finish info; null for no notice. */
    @JvmStatic
    fun parseComboFinish(notify: PropComboFinishNotify?): GiftComboFinishInfo? {
        notify ?: return null
        return GiftComboFinishInfo().apply {
            senderuid = notify.uid
            sendernickname = notify.senderNickname
            recveruid = notify.recvUid
            recvernickname = notify.recvNickname
            propsId = notify.propsId
            count = notify.count
            usedChannel = notify.usedChannel
            expend = notify.expand
            giftComboInfo = GiftComboInfo(notify.comboHits, notify.finished)
        }
    }

    /** A one-receiver gift broadcast as a gift broadcast info (the receiver is also the real one). */
    @JvmStatic
    fun 娬(event: GiftBroadcastEvent): GiftBroInfo = GiftBroInfo().apply {
        senderuid = event.uid
        sendernickname = event.senderNickname
        recveruid = event.recvUid
        recvernickname = event.recvNickname
        realRecveruid = event.recvUid
        realRecvernickname = event.recvNickname
        propsId = event.propsId
        count = event.count
        usedChannel = event.usedChannel
        expend = event.expand
    }

    /** A several-receiver gift broadcast as its info. */
    @JvmStatic
    fun 弐(event: MultiGiftBroadcastEvent): MultiGiftBroInfo = MultiGiftBroInfo().apply {
        senderUid = event.uid
        sendernickname = event.senderNickname
        propsId = event.propsId
        count = event.count
        usedChannel = event.usedChannel
        expend = event.expand
        targetUsers = event.targetUsers.map { SendGiftParamV2.TargetUser(it.uid, it.nickName) }
    }
}
