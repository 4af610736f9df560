package com.dorvarex.girgir.revenue.gift.svgagift

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.gift.IMGiftListInfo
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * Feeds a screen's animation queue while the screen lives: IM gift effects and VIP entrances that
 * arrive as messages go into the manager; when the screen is destroyed the manager and its views
 * are released.
 */
class SVGAViewModel(owner: LifecycleOwner) {
    var manager: SVGAManager? = null
    var data: IGiftUIService.SVGAData? = null

    init {
        Sly.subscribe(this)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                Sly.unSubscribe(this)
                manager?.destroy()
                manager = null
            }
        })
    }

    @MessageBinding
    fun onIMGiftList(info: IMGiftListInfo) {
        info.giftInfoList?.forEach { manager?.enqueue(SVGABean(SVGAType.IM_GIFT, it)) }
    }

    @MessageBinding
    fun onVipEntrance(info: VipEntranceInfo) {
        manager?.enqueue(SVGABean(SVGAType.VIP_ENTRANCE, info))
    }
}
