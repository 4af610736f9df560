package com.dorvarex.girgir.revenue.svgagift.bean

import com.dorvarex.girgir.revenue.api.gift.SVGAType

/** An animation to play: its kind and its data (BigGiftInfo, GuardInfo, VipEntranceInfo, IMGiftSvgaInfo). */
data class SVGABean(val type: SVGAType, val data: Any)
