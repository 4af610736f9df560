package network

/**
 * The own link's network quality as the media engine reports it: upload (tx) and download (rx)
 * quality, 0 unknown, 1 excellent … 6 down. The worse of the two gives the level.
 */
class LinkNetworkQuality {
    var txQuality = 0
        private set
    var rxQuality = 0
        private set

    fun update(txQuality: Int, rxQuality: Int) {
        this.txQuality = txQuality
        this.rxQuality = rxQuality
    }

    fun qualityLevel(): Int = maxOf(txQuality, rxQuality)

    /** Poor (3) or worse counts as a weak network. */
    fun isWeak(): Boolean = qualityLevel() >= 3

    val isPoor: Boolean get() = isWeak()
}
