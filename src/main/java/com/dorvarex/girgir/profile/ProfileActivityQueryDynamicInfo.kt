/*
 * Decides whether the profile screen shows the user's dynamic section, based on chat intimacy.
 * queryDynamicInfo suspends while it fetches the intimacy from the IM chat service and returns
 * silently if the service or the value is absent. It then switches to the UI thread, where
 * checkIntimacy compares the value with the configured threshold and either hides the section or
 * loads it.
 */
package com.dorvarex.girgir.profile

import android.view.View
import axis.ServiceHub
import log.LogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.IIMChatService

/**
 * Hides the dynamic section once the intimacy reaches the configured threshold,
 * otherwise loads the dynamic info of the user.
 */
private fun checkIntimacy(
    intimacy: Long,
    activity: ProfileActivity,
    userId: Long
) {
    val intimateThreshold = AppConfigV2.getInt(AppConfigKey.PROFILE_DYNAMIC_INTIMATE_THRESHOLD)

    // Reaching the threshold counts: an intimacy of 10 with a threshold of 10 hides the section.
    if (intimacy >= intimateThreshold) {
        LogUtil.info("ProfileActivity", "queryDynamicInfo() intimate more than the threshold, intimate: $intimacy, threshold:$intimateThreshold")
        activity.dynamicLayout?.visibility = View.GONE
        return
    }

    activity.loadDynamicInfo(userId)
}

internal suspend fun ProfileActivity.queryDynamicInfo(userId: Long) {
    val imService = ServiceHub.AxisServices.getService(IIMChatService::class.java) ?: return

    val intimacy = imService.getUserIntimacy(userId)?.toLong() ?: return
    runOnUiThread {
        checkIntimacy(intimacy, this, userId)
    }
}
