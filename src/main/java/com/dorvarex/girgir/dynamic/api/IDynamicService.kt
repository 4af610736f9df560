package com.dorvarex.girgir.dynamic.api

import android.app.Activity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.dynamic.bean.DynamicTransInfo
import com.dorvarex.girgir.dynamic.const_.GuideType

/**
 * The dynamic feed's service: opens a dynamic's detail and the publish page, and keeps the dynamic
 * a chat was started from. Implemented by com.dorvarex.girgir.dynamic.DynamicServiceImpl.
 */
interface IDynamicService {

    fun openDetail(activity: Activity?, dynamicId: Long, showSoftInput: Boolean = false, source: DynamicDetailSource = DynamicDetailSource.DYNAMIC_LIST)

    fun openPublish(activity: Activity)

    fun setCachedDynamicInfo(info: DynamicTransInfo?)

    fun getCachedDynamicInfo(): DynamicTransInfo?

    /** Offers the user, once, to post a dynamic; shown on the main screen when the server asks for it. */
    fun sendDynamicTipDialogNeed(activity: Activity)

    /** Offers to post the just-made picture or video ([coverUrl], [videoUrl]) as a dynamic. */
    fun showDynamicGuide(activity: Activity, type: GuideType, coverUrl: String?, videoUrl: String?, userInfo: GirgirUser.UserInfo)
}
