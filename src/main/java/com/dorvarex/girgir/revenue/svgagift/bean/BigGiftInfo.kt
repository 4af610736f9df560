package com.dorvarex.girgir.revenue.svgagift.bean

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo

/** A big gift sent in the room, as its broadcast tells it. */
data class BigGiftInfo(val giftBroInfo: GiftBroInfo?)
