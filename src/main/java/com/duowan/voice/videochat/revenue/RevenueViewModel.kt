package com.duowan.voice.videochat.revenue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.axis.AxisServices
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.duowan.voice.chat.base.AVChatBaseViewModel
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftResult

/**
 * The revenue component's model: the call's RevenueSource and the gift guide, a gift of the call's
 * gift channel offered to send once the call has run the guide's time.
 */
class RevenueViewModel : AVChatBaseViewModel() {

    private var revenueSource: RevenueSource? = null

    private val sendGiftGuideLiveData = MutableLiveData<GiftInfo?>()

    override fun bindDataSources() {
        revenueSource = getDataSource(IRevenueDS::class.java) as? RevenueSource
    }

    fun getRevenueSource(): RevenueSource? = revenueSource

    fun getSendGiftGuideLiveData(): LiveData<GiftInfo?> = sendGiftGuideLiveData

    /** Loads the call channel's gifts and offers the first one. */
    fun triggerGiftGuide() {
        val source = revenueSource ?: return
        AxisServices.getService(IGiftUIService::class.java)?.getGiftList(source.sid, source.targetUid, source.sceneId,
            object : IDataCallback<LoadAllGiftResult> {
                override fun onDataLoaded(data: LoadAllGiftResult) {
                    data.giftList?.firstOrNull()?.let { sendGiftGuideLiveData.postValue(it) }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {}
            })
    }

    override fun onCleared() {
        super.onCleared()
        revenueSource = null
    }
}
