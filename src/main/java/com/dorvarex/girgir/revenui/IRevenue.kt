package com.dorvarex.girgir.revenui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.IBaseApi
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.live.api.audience.AudienceApi
import java.util.HashMap

/**
 * The room's gifts as its parts reach them (RevenueImpl): the gift panel, sends (single, quick,
 * free-CD), the gift views, the quick-gift panel's timers and the room's revenue sharing mode.
 */
interface IRevenue : IBaseApi {

    /** A step of the quick-gift panel's shrink countdown: finished, and the time left in ms. */
    data class CountDownInfo(val isFinish: Boolean, val timeLeft: Long)

    fun init(topMargin: Int)

    /** Once the room's channel is joined: its revenue broadcasts (gifts, scores) start coming. */
    fun startRevenue()

    fun showGift(
        toUser: GirgirUser.UserInfo?,
        onlyShowToUser: Boolean = false,
        showSelectUserDialog: Boolean = false,
        position: Int = 0,
        isOnMicSeat: Boolean = false
    )

    fun sendGift(
        toUser: GirgirUser.UserInfo?,
        giftInfo: GiftInfo,
        sendCount: Int,
        autoBuy: Boolean,
        onlyShowToUser: Boolean,
        sendResultCallback: IDataCallback<SendGiftResult>?,
        extenndMap: HashMap<String, Long>? = null,
    )

    fun addGiftExtenndMap(extenndMap: HashMap<String, Long>?, sendType: Int)

    fun getGiftExtendMap(toUid: Long?): HashMap<String, Long>

    fun toGuardPageFromRoom(toUser: GirgirUser.UserInfo?)

    /** Loads the room's gift list again and opens the gift panel (the room bottom bar's gift button). */
    fun refreshGiftList()

    fun queryQuickGifts()

    fun observeQuickGift(owner: LifecycleOwner, observer: Observer<GiftInfo?>)

    fun sendQuickGift(shouldTips: Boolean = true)

    fun queryFreeCdGifts()

    fun observeFreeCdGift(owner: LifecycleOwner, observer: Observer<GiftInfo?>)

    fun sendFreeCdGift()

    fun stayStart()

    fun observeAutoSpread(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun observeSpreadOrShrink(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun shrinkPrepare()

    fun observerShrinkPrepare(owner: LifecycleOwner, observer: Observer<CountDownInfo>)

    fun observerQuickGiftTips(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun querySendQuickGiftCount()

    fun observerIsFirstSendQuickGift(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun getChannelUsers(pageSize: Int, offset: Int, callback: AudienceApi.OnChannelQueryListener)

    fun getRevenueSharingData(): MutableLiveData<Int>

    fun changeRevenueSharingMode(mode: Int)

    fun observerUserReceiveScoreInfoList(owner: LifecycleOwner, observer: Observer<List<FindYouMission.UserReceiveScoreInfo>>)

    fun updateUserRoomReceiveScoreByUids(uids: LongArray)

    fun destroy()
}
