// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): reads the turnover broadcasts
// into the SDK's gift beans, each with its gift's details from the app's gift cache.
package com.yy.mobile.framework.revenuesdk.gift.util

import com.lorranex.turnover.gift.cache.GiftDatabase
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboFinishInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.MultiGiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2
import giftbroadcast.GiftBroadcastEvent
import giftbroadcast.MultiGiftBroadcastEvent
import giftbroadcast.PropComboFinishNotify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import tv.athena.util.AppContextHolder

object BroadcastMsgParser {
    /** The cached details of gift propsId in channel usedChannel; null when the cache lacks it. */
    private fun giftOf(propsId: Int, usedChannel: Int): GiftInfo? = runBlocking(Dispatchers.IO) {
        runCatching {
            GiftDatabase.getDatabase(AppContextHolder.getAppContext()).getPropDetailDataDao()
                .getPropById(propsId, usedChannel)?.toGiftInfo()
        }.getOrNull()
    }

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
            giftInfo = giftOf(propsId, usedChannel)
        }
    }

    /** A one-receiver gift broadcast as a gift broadcast info (the receiver is also the real one). */
    @JvmStatic
    fun parseGiftBroadcast(event: GiftBroadcastEvent): GiftBroInfo = GiftBroInfo().apply {
        senderuid = event.uid
        sendernickname = event.senderNickname
        recveruid = event.recvUid
        recvernickname = event.recvNickname
        realRecveruid = event.recvUid
        realRecvernickname = event.recvNickname
        propsId = event.propsId
        count = event.count
        comboHits = event.comboHits
        usedChannel = event.usedChannel
        expend = event.expand
        giftInfo = giftOf(propsId, usedChannel)
    }

    /** A several-receiver gift broadcast as its info. */
    @JvmStatic
    fun parseMultiGiftBroadcast(event: MultiGiftBroadcastEvent): MultiGiftBroInfo = MultiGiftBroInfo().apply {
        senderUid = event.uid
        sendernickname = event.senderNickname
        propsId = event.propsId
        count = event.count
        comboHits = event.comboHits
        usedChannel = event.usedChannel
        expend = event.expand
        targetUsers = event.targetUsers.map { SendGiftParamV2.TargetUser(it.uid, it.nickName) }
        giftInfo = giftOf(propsId, usedChannel)
    }
}
