// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a gift broadcast (who sent
// which gift to whom, how many), with the members the app's code reads and sets.
package com.yy.mobile.framework.revenuesdk.gift.bean

class GiftBroInfo {
    var propsId: Int = 0
    var count: Int = 0
    var comboHits: Long = 0
    var usedChannel: Int = 0
    var senderuid: Long = 0
    var sendernickname: String = ""
    var recveruid: Long = 0
    var recvernickname: String = ""
    var realRecveruid: Long = 0
    var realRecvernickname: String = ""
    var expend: String = ""
    var giftInfo: GiftInfo? = null
}
