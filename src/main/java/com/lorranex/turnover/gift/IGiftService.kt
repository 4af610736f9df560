package com.lorranex.turnover.gift

import android.content.Context
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import proto.GetUserPropsRequest

/** The turnover gift service (gift lists, the gift bag and single gifts, from the local gift cache). */
interface IGiftService {
    fun loadAllGift(context: Context, req: LoadAllGiftReq, callback: IGiftCallback<LoadAllGiftResult>?)

    fun loadPackageGift(context: Context, req: GetUserPropsRequest, callback: IGiftCallback<LoadPackageGiftResult>?)

    fun getPropById(context: Context, id: Int, usedChannel: Int, callback: IGiftCallback<GiftInfo>)
}
