/*
 * Opens the link carried by a tapped push. The payload is read first as NotifyInfo and then, if
 * that gives no link, in the vendor's format. A usable link is passed to PushReceiverActivity.
 */
package com.dorvarex.girgir.push.impl

import android.content.Intent
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.push.PushReceiverActivity
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.push.api.bean.MiddleStyleNotifyInfo
import com.dorvarex.girgir.push.api.bean.NotifyInfo
import log.LogUtil
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IPushService::class)
class PushServiceImpl : IPushService {

    /** The link (skiplink, else the vendor's yypushskiplink) goes to PushReceiverActivity. */
    override fun handlePushMessage(payload: String): Boolean {
        val link = try {
            // An empty or null skiplink makes the same JSON be parsed a second time as
            // MiddleStyleNotifyInfo, and its yypushskiplink is used instead.
            JsonUtils.fromJson(payload, NotifyInfo::class.java)?.skiplink.takeUnless { it.isNullOrEmpty() }
                ?: JsonUtils.fromJson(payload, MiddleStyleNotifyInfo::class.java)?.yypushskiplink
        } catch (e: Exception) {
            // Unparsable JSON is logged and treated as having no link, so the method returns false
            // instead of throwing.
            LogUtil.warn(TAG, "handlePushMessage bad payload $payload: $e")
            null
        }
        if (link.isNullOrEmpty()) {
            return false
        }
        val context = AppManager.getAppContext()
        // The start uses the application context, not an Activity, and that is why the intent
        // needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(
            Intent(context, PushReceiverActivity::class.java)
                .putExtra(PushReceiverActivity.EXTRA_URI, link)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return true
    }

    companion object {
        private const val TAG = "PushServiceImpl"
    }
}
