package com.dorvarex.girgir.revenue.api.gift

/** Base of the infos an SVGA gift view plays; getType tells which kind of animation it is. */
abstract class CivilizationHolder {
    abstract fun getType(): SVGAType
}
