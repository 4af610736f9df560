package com.lorranex.turnover.gift.cache

/** Gift cache constants. */
internal object Config {
    /** The channel of an empty result that no channel's list answered. */
    const val CHANNEL_NONE = 0
}
