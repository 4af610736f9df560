/*
 * Keeps a non-empty inviteCode query parameter from the launching intent's hierarchical URI and
 * logs the intent's data and push URL. A later link without a code keeps the earlier code.
 */
package com.dorvarex.girgir.schemalaunch

import android.app.Activity
import log.LogUtil

class ChannelServiceImpl : IChannelService {

    private var inviteCode: String? = null

    override fun handlerChannelTracer(activity: Activity) {
        val intent = activity.intent ?: return
        intent.data?.takeIf { it.isHierarchical }?.getQueryParameter("inviteCode")?.takeIf { it.isNotEmpty() }?.let { inviteCode = it }
        LogUtil.info("ChannelServiceImpl", "channel of ${activity.javaClass.simpleName}: data=${intent.data} push=${intent.getStringExtra("KEY_PUSH_URL")}")
    }

    override fun getInviteCode(): String? = inviteCode
}
