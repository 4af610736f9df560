/*
 * Builds the gift service as an anonymous IGiftService whose three methods hand their arguments
 * unchanged to GiftCacheManager, so all caching and lookup happens there.
 */
package com.lorranex.turnover.gift

import com.lorranex.turnover.gift.cache.GiftCacheManager

/** Makes the gift service Turnover hands out: the gift cache's lists, bag and single gifts. */
class GiftServiceFactory private constructor() {
    /**
     * Each call makes a new object with no fields of its own.
     */
    fun create(): IGiftService = object : IGiftService {
        override fun loadAllGift(context: android.content.Context, req: com.lorranex.turnover.gift.bean.LoadAllGiftReq,
                                 callback: IGiftCallback<com.lorranex.turnover.gift.bean.LoadAllGiftResult>?) =
            GiftCacheManager.loadAllGift(context, req, callback)

        override fun loadPackageGift(context: android.content.Context, req: proto.GetUserPropsRequest,
                                     callback: IGiftCallback<com.lorranex.turnover.gift.bean.LoadPackageGiftResult>?) =
            GiftCacheManager.loadPackageGift(context, req, callback)

        override fun getPropById(context: android.content.Context, id: Int, usedChannel: Int,
                                 callback: IGiftCallback<com.lorranex.turnover.gift.bean.GiftInfo>) =
            GiftCacheManager.getPropById(context, id, usedChannel, callback)
    }

    companion object {
        @JvmStatic
        val instance: GiftServiceFactory by lazy { GiftServiceFactory() }
    }
}
