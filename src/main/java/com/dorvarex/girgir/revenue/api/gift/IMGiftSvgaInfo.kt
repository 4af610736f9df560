/*
 * Carries the data for playing an IM gift SVGA animation: count, gift, URL, gift type, sender and
 * receiver ids, and flags. It can be sent as a SlyMessage.
 */
package com.dorvarex.girgir.revenue.api.gift

import com.lorranex.turnover.gift.bean.GiftInfo
import tv.athena.annotation.ProguardKeepClass
import tv.athena.core.sly.SlyMessage

/*
* @Package: com.dorvarex.girgir.revenue.api.gift
* @Description: IM播放SVGA的信息
*
*/
@ProguardKeepClass
data class IMGiftSvgaInfo(
    var giftCount: Int? = 0,
    var giftInfo: GiftInfo? = null,
    var isOnlySvga: Boolean? = false,
    var svgaUrl: String? = "",
    var giftType: Int? = null,
    var senderUid: Long? = 0,
    var receiverUid: Long? = 0,
    var isEnterRoom: Boolean? = false
): CivilizationHolder(), SlyMessage {

    /**
     * Returns IM_GIFT whatever the field values are.
     */
    override fun getType(): SVGAType {
        return SVGAType.IM_GIFT
    }

}
