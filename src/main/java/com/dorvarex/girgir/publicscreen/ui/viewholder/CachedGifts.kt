package com.dorvarex.girgir.publicscreen.ui.viewholder

import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.cache.GiftDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import tv.athena.util.AppContextHolder

/** A gift of the gifts this device keeps (the gift cache), found at once for a line being drawn. */
object CachedGifts {
    /** The gift [propsId] of [usedChannel]; null when the cache does not hold it. */
    @JvmStatic
    fun find(propsId: Int, usedChannel: Int): GiftInfo? = runBlocking(Dispatchers.IO) {
        GiftDatabase.getDatabase(AppContextHolder.getAppContext()).getPropDetailDataDao().getPropById(propsId, usedChannel)?.toGiftInfo()
    }
}
