package com.duowan.voice.videochat.facemask

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.service.request.Result2
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.duowan.voice.videochat.base.AbsDataSource
import com.duowan.voice.videochat.link.LinkDataSource
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.duowan.voice.videochat.utils.isFaceMaskCallType
import com.girgir.proto.nano.GirgirLiveplay
import revenue.CostType

/**
 * The face mask of a masked video call: the other side's face stays covered while the call's cost
 * type is 2 (its masked free time); the own face wears the mask sticker meanwhile. A cost type the
 * server changes to another ends the mask.
 */
class FaceMaskDataSource : AbsDataSource(), IFaceMaskDS {

    /** The masked time's progress: seconds of call time and when the masked time ends (s). */
    data class FaceMaskProgressViewStatus(val progress: Int, val total: Int)

    override val showFaceMaskCoverData = MutableLiveData<Boolean>()
    override val faceMaskProgressViewVisibilityLiveData = MutableLiveData<Boolean>()
    override var faceMaskDropDownGiftFlag = false

    /** Whether the mask's tip ("your face is masked") shows. */
    val faceMaskStickerData = MutableLiveData<Boolean>()
    /** Whether the own face wears the mask sticker. */
    val stickerLiveData = MutableLiveData<Boolean>()
    val faceMaskTipsData = MutableLiveData<Boolean>()
    val faceMaskGuideData = MutableLiveData<Boolean>()
    var faceMaskEnabled = playType2.isFaceMaskCallType
    var isShowGuide = false
    val playType get() = playType2
    val linkDs: LinkDataSource? get() = linkDS as? LinkDataSource

    private val costTypeObserver = Observer<CostType> { showFaceMaskCoverData.value = isInFaceMaskTime() }

    override fun loadData() {
        showFaceMaskCoverData.value = isInFaceMaskTime()
    }

    override fun isInFaceMaskTime(): Boolean = faceMaskEnabled && !faceMaskDropDownGiftFlag &&
        playType2.isFaceMaskCallType && (dataSource(IRevenueDS::class.java)?.costType?.value?.type ?: 2) == 2

    fun isInMaskTime() = isInFaceMaskTime()

    fun shouldShowFaceMaskSticker() = isInFaceMaskTime()

    fun showFaceMaskSticker() {
        stickerLiveData.value = true
        faceMaskStickerData.value = true
    }

    fun hideFaceMaskSticker() {
        stickerLiveData.value = false
        faceMaskStickerData.value = false
    }

    /** The cover follows the call's cost type. */
    fun initObservers() {
        dataSource(IRevenueDS::class.java)?.costType?.observeForever(costTypeObserver)
    }

    /** The mask's unlock gift (girgirLivePlay getMaskedInfo of a face mask call). */
    suspend fun getMaskedGiftInfo(): GirgirLiveplay.GetMaskedInfoResp? {
        val request = RpcRequest().apply {
            setFunctionName("getMaskedInfo")
            setServerName("girgirLivePlay")
            setReqParam(GirgirLiveplay.GetMaskedInfoReq().also { it.playType = playType2 })
        }
        val result = send(request, { GirgirLiveplay.GetMaskedInfoResp() }, { code }, { message })
        return (result as? Result2.Success)?.data()
    }

    override fun clearData() {
        super.clearData()
        dataSource(IRevenueDS::class.java)?.costType?.removeObserver(costTypeObserver)
        showFaceMaskCoverData.value = false
    }
}
