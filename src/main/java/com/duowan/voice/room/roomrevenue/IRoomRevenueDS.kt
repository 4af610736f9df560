/*
 * Declares the room revenue data source: live data for the apply-payment switch and each user's
 * received score, plus calls to open the gift panel, send gifts, save the switch and refresh
 * scores by user id.
 */
package com.duowan.voice.room.roomrevenue

import android.app.Activity
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.lorranex.turnover.gift.bean.GiftInfo
import giftresult.GiftSendResult

interface IRoomRevenueDS {

    val allowSetApplyPayData: SafeLiveData<Boolean>

    val applyNeedPayData: SafeLiveData<Boolean>

    val userScoreInfoLiveData: SafeLiveData<List<FindYouMission.UserReceiveScoreInfo>>

    fun showGift(activity: Activity, initialUser: GirgirUser.UserInfo? = null)

    /**
     * sendNum defaults to one, extend defaults to an empty map, and callback may be null.
     */
    fun sendGift(toUser: GirgirUser.UserInfo?, giftInfo: GiftInfo, sendNum: Int = 1, isCombo: Boolean, callback: IDataCallback<GiftSendResult?>?, extend: HashMap<String, Long?>? = HashMap())

    fun saveApplyNeedPaySwitch(needPay: Boolean, callback: ((data: Boolean) -> Unit)? = null)

    fun updateUserRoomReceiveScoreByUids(userIds: LongArray)
}
