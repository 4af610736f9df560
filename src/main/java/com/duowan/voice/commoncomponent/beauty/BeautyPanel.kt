package com.duowan.voice.commoncomponent.beauty

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import service.ServiceHub

/**
 * The beauty panel of a call or room: the beauty service's beauty fragment over the page.
 */
class BeautyPanel {
    fun show(activity: FragmentActivity?) {
        activity ?: return
        ServiceHub.getService(IVideoBeautyService::class.java)?.getBeautyApi()?.showBeautyFragment(activity)
    }
}
