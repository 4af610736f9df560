package com.dorvarex.girgir.revenue.svgagift.bean

/** A guard effect to play: its animation and the page a tap on it opens. */
data class GuardInfo(val svga: String?, val skipUrl: String?)
