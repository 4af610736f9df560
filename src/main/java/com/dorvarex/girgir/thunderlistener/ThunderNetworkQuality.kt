package com.dorvarex.girgir.thunderlistener

/**
 * A user's network quality as the media SDK reports it (0 unknown, 1 excellent … 6 down), per
 * direction; a quality of 4 (bad) or worse either way counts as a weak network.
 */
class ThunderNetworkQuality {
    data class QualityInfo(val txQuality: Int, val rxQuality: Int) {
        val isWeak: Boolean
            get() = txQuality >= 4 || rxQuality >= 4
    }
}
