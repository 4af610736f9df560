package com.lorranex.turnover.gift.bean

/** The gifts the user owns (the gift bag) for a channel, with their counts. */
class LoadPackageGiftResult {
    var usedChannel: Int = 0
    var packageGiftList: MutableList<GiftInfo>? = null
}
