package com.dorvarex.girgir.activitybanner

import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.core.IBaseApi
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.ActivityInfo
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.ActivityWindowListNotice

/** The room's activity banner: its url ("" hides it), the activity list and its change notices. */
interface IActivityBanner : IBaseApi {
    val activityBannerUrl: MutableLiveData<String>
    val activityWindowListNoticeData: MutableLiveData<ActivityWindowListNotice>
    val activityInfos: MutableLiveData<List<ActivityInfo>>

    fun queryActivityBannerStatus()
}
