/*
 * Reads the cached gift rows for the given prop ids and channel from the local GiftDatabase,
 * converts each row with toGiftInfo, and passes the list to the callback's onSuccess on the IO
 * dispatcher.
 */
package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GiftCacheManager.getPropByIds(
    context: Context,
    propsIdList: List<Int>,
    usedChannel: Int,
    callback: IGiftCallback<List<GiftInfo>>
) {
    val db = GiftDatabase.getDatabase(context)
    val propsDetailDataDao = db.getPropDetailDataDao()
    val dataList = propsDetailDataDao.getPropByIds(
        propsIdList,
        usedChannel
    )
    // An empty query result still counts as success: onSuccess gets a new empty list and the
    // function returns early.
    if (dataList.isEmpty()) {
        withContext(Dispatchers.IO) {
            callback.onSuccess(arrayListOf())
        }
        return
    }

    val resultList = ArrayList<GiftInfo>(dataList.map { it.toGiftInfo() })
    withContext(Dispatchers.IO) {
        callback.onSuccess(resultList)
    }
}
