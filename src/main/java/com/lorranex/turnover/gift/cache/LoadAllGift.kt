/*
 * Builds a LoadAllGiftResult for one channel. When isUseCache is false, it opens the preferences
 * if needed, restores md5Map when it is empty, and passes the channel's md5 to
 * loadAllGiftInternal. Otherwise it resolves the channel's prop ids into gifts, reads the tab
 * names from the database, and reports them with isUpdate set to false.
 */
package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.lorranex.turnover.gift.cache.RevenueLog

internal suspend fun GiftCacheManager.loadAllGift(
    req: LoadAllGiftReq,
    context: Context,
    callback: IGiftCallback<LoadAllGiftResult>?
) {
    if (!req.isUseCache) {
        // Not a local request: hand over to loadAllGiftInternal with the md5 cached for this channel
        if (preferences == null) {
            preferences =
                context.getSharedPreferences("Revenue_GiftCache", Context.MODE_PRIVATE)
        }
        // The restore runs only while the map is empty, so later calls reuse the entries already
        // loaded.
        if (md5Map.isEmpty()) {
            restoreMd5Map()
        }
        // If this channel has no stored md5, an empty md5 is passed on.
        val md5 = md5Map[req.usedChannel.toString()] ?: ""
        loadAllGiftInternal(context, req, md5, callback)
        return
    }

    // giftList stays null when the channel has no props, so the result then carries null rather
    // than an empty list.
    var giftList: List<GiftInfo>? = null
    val propList = GiftCacheManager.getAllPropList2(context, req.usedChannel)
    if (propList.isNotEmpty()) {
        giftList = GiftCacheManager.loadPropByIds(context, req, propList.map { it.propId })
    }

    val tabInfoMap = mutableMapOf<Int, String>()

    val db = GiftDatabase.getDatabase(context)
    // If two tab rows share a tabId, the later row's name replaces the earlier one.
    db.getTabInfoDataDao().getTabInfoList(req.usedChannel).forEach {
        tabInfoMap[it.tabId] = it.tabName
    }
    RevenueLog.i("Revenue.GiftCacheManager", "loadAllGift local tabInfoMap=$tabInfoMap")

    withContext(Dispatchers.IO) {
        val result = LoadAllGiftResult()
        result.channelId = req.usedChannel
        result.giftList = giftList
        result.isUpdate = false
        result.tabInfoMap = tabInfoMap
        callback?.onSuccess(result)
    }
}
