package com.dorvarex.girgir.videobeauty.bean.filter

/** A filter pack's lookup-table config: its intensity, as written in the pack. */
class LutConfig {
    var lutIntensity: String? = null
}
