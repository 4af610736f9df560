package com.dorvarex.girgir.revenue.streamlight.bean

/** The same gift again in stream light slot [pos]: [count] sent so far. */
data class StreamLightCombo(val pos: Int, val count: Int)
