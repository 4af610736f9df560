package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftResult

/** Hands the gift list of a loaded channel on to a caller that asked for the confession gifts. */
internal class ConfessionGiftCallback(
        private val callback: IDataCallback<List<GiftInfo>>?
) : IDataCallback<LoadAllGiftResult> {
    override fun onDataLoaded(data: LoadAllGiftResult) {
        callback?.onDataLoaded(data.giftList ?: emptyList())
    }

    override fun onDataNotAvailable(code: Int, msg: String) {
        callback?.onDataNotAvailable(code, msg)
    }
}
