package com.dorvarex.girgir.revenue.gift.svgagift

import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.widget.SVGAVipView

/** The VIP entrance effect of a room screen; it binds nothing beyond the player the base adds. */
class VipSVGAGiftView(manager: SVGAManager?) : SVGAVipView(manager) {
    override fun bindContent() {
    }
}
