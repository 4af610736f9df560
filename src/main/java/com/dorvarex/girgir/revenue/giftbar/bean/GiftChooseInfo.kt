package com.dorvarex.girgir.revenue.giftbar.bean

import com.lorranex.turnover.gift.bean.GiftInfo

/** A gift chosen on a gift-bar page: the page, the gift, and whether a tap chose it. */
data class GiftChooseInfo(val position: Int, val giftInfo: GiftInfo, val isClick: Boolean)
