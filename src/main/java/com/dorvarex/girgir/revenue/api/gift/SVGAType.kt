package com.dorvarex.girgir.revenue.api.gift

/** What an SVGA animation shows: an IM gift, a VIP entrance or a big gift. */
enum class SVGAType {
    IM_GIFT,
    VIP_ENTRANCE,
    BIG_GIFT,
    GUARD_TOP,
    GUARD_ALL_SCREEN
}
