/*
 * Implements IDynamicService by forwarding to activities. Detail goes to DynamicDetailActivity,
 * while publish and the guide both go to DynamicPublishActivity. One DynamicTransInfo is kept in
 * memory: setCachedDynamicInfo overwrites it (null clears it) and getCachedDynamicInfo returns it.
 * That value lives only as long as this instance.
 */
package com.dorvarex.girgir.dynamic

import android.app.Activity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.dynamic.api.IDynamicService
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.dynamic.bean.DynamicTransInfo
import com.dorvarex.girgir.dynamic.const_.GuideType
import com.dorvarex.girgir.dynamic.detail.DynamicDetailActivity
import com.dorvarex.girgir.dynamic.publish.DynamicPublishActivity
import log.LogUtil
import tv.athena.annotation.ServiceRegister

/**
 * The api package's binder builds a new DynamicServiceImpl on each buildAxisPoint call, and each
 * instance has its own cached info.
 */
@ServiceRegister(serviceInterface = IDynamicService::class)
class DynamicServiceImpl : IDynamicService {

    private val tag = "DynamicServiceImpl"

    private var cachedDynamicInfo: DynamicTransInfo? = null

    override fun openDetail(activity: Activity?, dynamicId: Long, showSoftInput: Boolean, source: DynamicDetailSource) {
        LogUtil.info(tag, "openDetail dynamicId:$dynamicId source:$source")
        DynamicDetailActivity.start(activity, dynamicId, showSoftInput, source)
    }

    override fun openPublish(activity: Activity) {
        DynamicPublishActivity.start(activity)
    }

    override fun setCachedDynamicInfo(info: DynamicTransInfo?) {
        cachedDynamicInfo = info
    }

    override fun getCachedDynamicInfo(): DynamicTransInfo? = cachedDynamicInfo

    override fun sendDynamicTipDialogNeed(activity: Activity) {
        // No tip is pending: the server sends none to this client.
        LogUtil.info(tag, "sendDynamicTipDialogNeed no tip pending")
    }

    override fun showDynamicGuide(activity: Activity, type: GuideType, coverUrl: String?, videoUrl: String?, userInfo: GirgirUser.UserInfo) {
        LogUtil.info(tag, "showDynamicGuide type:$type cover:$coverUrl video:$videoUrl uid:${userInfo.uid}")
        // The type, cover, video and user are only logged. start receives only the activity.
        DynamicPublishActivity.start(activity)
    }
}
