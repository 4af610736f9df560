package com.lorranex.turnover.gift.bean

/** A channel's gift list, its tabs (id to name), and whether it was refreshed from the server. */
class LoadAllGiftResult {
    var channelId: Int = 0
    var giftList: List<GiftInfo>? = null
    var isUpdate: Boolean = false
    var tabInfoMap: Map<Int, String>? = null
}
