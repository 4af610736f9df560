package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.gift.IGiftCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GiftCacheManager.getVisiblePropList(
    context: Context,
    usedChannel: Int,
    callback: IGiftCallback
) {
    val db = GiftDatabase.getInstance(context)
    val propsDetailDataDao = db.getPropDetailDataDao()
    val list = propsDetailDataDao.getVisiblePropList(
        usedChannel = usedChannel
    )
    // A channel with nothing visible is reported as success with an empty list.
    if (list.isEmpty()) {
        withContext(Dispatchers.IO) {
            callback.onSuccess(arrayListOf())
        }
        return
    }

    val resultList = ArrayList<IGift>(list.map { it.toBean() })

    // The callback is invoked on the IO dispatcher.
    withContext(Dispatchers.IO) {
        callback.onSuccess(resultList)
    }
}
