package com.dorvarex.girgir.revenue.gift.giftbar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import axis.ServiceHub
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.giftbar.bean.GiftChooseInfo
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import event.GiftSelectEvent
import kotlinx.coroutines.launch
import log.LogUtil
import proto.GetUserPropsRequest
import tv.athena.util.AppContextHolder

/**
 * The gift bar's state, shared by the bar and its pages of one activity: the channel's gift list
 * (from the gift cache, then refreshed from the server), the gift bag, the diamond balance, the
 * chosen gift and count.
 */
class GiftBarViewModel : ViewModel() {
    private var sid: Long = 0
    private var anchorUid: Long = 0
    private var giftChannelId: Int = 0
    private var needRefresh = false
    private var refreshed = false

    val loadAllGiftLiveData = MutableLiveData<LoadAllGiftResult>()
    private val packageGiftData = MutableLiveData<LoadPackageGiftResult>()
    var chooseInfoData: MutableLiveData<GiftChooseInfo?>? = MutableLiveData()

    var currentGift: GiftInfo? = null
    var giftCount: Int = 1
    val sendCount: Int get() = giftCount

    /** A gift chosen from outside (a chat message) before the panel had its model. */
    var pendingMsg: GiftSelectEvent? = null
        private set
    private var panelShown = false

    /** The IM lock gifts of a chat partner. */
    val lockGiftLiveData = MutableLiveData<List<GiftInfo>>()

    fun init(sid: Long, anchorUid: Long, giftChannelId: Int) {
        this.sid = sid
        this.anchorUid = anchorUid
        this.giftChannelId = giftChannelId
    }

    /** The family panel's set-up: [uid] the room (0 for none), [targets] a fixed receiver (0 for none). */
    fun load(uid: Long, targets: Long, giftChannelId: Int) = init(uid, targets, giftChannelId)

    fun setPendingMsg(msg: GiftSelectEvent?) {
        pendingMsg = msg
    }

    fun setPanelShown(shown: Boolean) {
        panelShown = shown
    }

    fun setSendCount(count: Int) {
        giftCount = count
    }

    /** While the panel shows: the server's gift list and the bag again. */
    fun refresh() {
        if (!panelShown) return
        needRefresh = true
        loadGifts()
        loadPackageGifts()
    }

    /** The lock gifts (the IM lock channel's list) for the chat with [uid]. */
    fun loadLockGifts(uid: Long) {
        Turnover.getGiftService().loadAllGift(AppContextHolder.getAppContext(),
            LoadAllGiftReq(uid = uid, usedChannel = LOCK_GIFT_CHANNEL, isUseCache = false),
            object : IGiftCallback<LoadAllGiftResult> {
                override fun onSuccess(result: LoadAllGiftResult) {
                    lockGiftLiveData.postValue(result.giftList)
                }

                override fun onFail(code: Int, message: String?) {
                    LogUtil.info(TAG, "loadLockGifts fail $code $message")
                }
            })
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    /**
     * The cached list first, then the server's list: on the first load of this model, and again
     * after setNeedRefresh(true).
     */
    fun loadGifts() {
        load(useCache = true)
        if (!refreshed || needRefresh) {
            refreshed = true
            needRefresh = false
            load(useCache = false)
        }
    }

    private fun load(useCache: Boolean) {
        Turnover.getGiftService().loadAllGift(AppContextHolder.getAppContext(),
            LoadAllGiftReq(uid = anchorUid, usedChannel = giftChannelId, isUseCache = useCache),
            object : IGiftCallback<LoadAllGiftResult> {
                override fun onSuccess(result: LoadAllGiftResult) {
                    // An empty cached list does not hide a list already shown.
                    if (result.giftList.isNullOrEmpty() && loadAllGiftLiveData.value != null) return
                    loadAllGiftLiveData.postValue(result)
                }

                override fun onFail(code: Int, message: String?) {
                    LogUtil.info(TAG, "loadGifts fail $code $message")
                }
            })
    }

    fun loadPackageGifts() {
        val req = GetUserPropsRequest().apply { scene = giftChannelId }
        Turnover.getGiftService().loadPackageGift(AppContextHolder.getAppContext(), req,
            object : IGiftCallback<LoadPackageGiftResult> {
                override fun onSuccess(result: LoadPackageGiftResult) {
                    packageGiftData.postValue(result)
                }

                override fun onFail(code: Int, message: String?) {
                    LogUtil.info(TAG, "loadPackageGifts fail $code $message")
                }
            })
    }

    fun getPackageGiftData(): LiveData<LoadPackageGiftResult> = packageGiftData

    fun selectGift(item: GiftInfo?) {
        currentGift = item
    }

    /** The diamond balance as the pay service holds it. */
    fun getDiamondData(): LiveData<Long>? =
        ServiceHub.getService(IPayUIService::class.java)?.getDiamondAccountStateFlow()?.asLiveData()

    /** Asks the account again, which updates the balance the bar shows. */
    fun refreshDiamond() {
        val payService = ServiceHub.getService(IPayUIService::class.java) ?: return
        viewModelScope.launch { payService.getUserAccount() }
    }

    companion object {
        private const val TAG = "GiftBarViewModel"
        private const val LOCK_GIFT_CHANNEL = 2016
    }
}
