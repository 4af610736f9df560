package com.dorvarex.girgir.revenue.api.gift

import tv.athena.annotation.ProguardKeepClass
import tv.athena.core.sly.SlyMessage

/*
* @Package: com.dorvarex.girgir.revenue.api.gift
*
*/
@ProguardKeepClass
data class IMGiftListInfo(var giftInfoList: List<IMGiftSvgaInfo>? = null) :
    SlyMessage
