/*
 * Loads the visible props for one channel from the local GiftDatabase, maps each row with
 * toGiftInfo, and hands the list to onSuccess on the IO dispatcher.
 */
package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GiftCacheManager.getVisiblePropList(
    context: Context,
    usedChannel: Int,
    callback: IGiftCallback<List<GiftInfo>>
) {
    val db = GiftDatabase.getDatabase(context)
    val propsDetailDataDao = db.getPropDetailDataDao()
    val list = propsDetailDataDao.getVisiblePropList(
        usedChannel
    )
    // Having no visible rows is not an error: the callback gets an empty list.
    if (list.isEmpty()) {
        withContext(Dispatchers.IO) {
            callback.onSuccess(arrayListOf())
        }
        return
    }

    val resultList = ArrayList<GiftInfo>(list.map { it.toGiftInfo() })

    withContext(Dispatchers.IO) {
        callback.onSuccess(resultList)
    }
}
