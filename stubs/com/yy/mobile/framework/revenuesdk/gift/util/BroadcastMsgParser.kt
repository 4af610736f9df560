// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): reads the turnover broadcasts
// into the SDK's gift beans.
package com.yy.mobile.framework.revenuesdk.gift.util

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboFinishInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboInfo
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
}
