// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a gift broadcast to several
// receivers, with the members the app's code reads.
package com.yy.mobile.framework.revenuesdk.gift.bean

import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2

class MultiGiftBroInfo {
    var propsId: Int = 0
    var count: Int = 0
    var comboHits: Long = 0
    var usedChannel: Int = 0
    var senderUid: Long = 0
    var sendernickname: String = ""
    var expend: String = ""
    var targetUsers: List<SendGiftParamV2.TargetUser> = emptyList()
    var giftInfo: GiftInfo? = null
}
