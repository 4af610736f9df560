/*
 * Opened by the notification's PendingIntent and shows no UI of its own. It reads the skip link
 * extra, cancels related notifications, URL-encodes the link, passes it to launchUri and then
 * finishes right away.
 */
package com.dorvarex.girgir.push

import android.app.Activity
import android.os.Bundle
import log.LogUtil
import com.dorvarex.girgir.framework.util.launchUri
import java.net.URLEncoder

/**
 * 接收push
 */
class PushReceiverActivity : Activity() {

    companion object {
        val TAG = "PushReceiverActivity"
        val EXTRA_URI = "extra_uri"
    }

    /**
     * 保存当前uri
     */
    var currentUri: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "PushReceiverActivity onCreate")
        currentUri = intent?.getStringExtra(EXTRA_URI)
        LogUtil.info(TAG, "current uri is = $currentUri")
        currentUri?.let { curUri ->

            var realUri = curUri

            // 如果是IM push 就清掉
            PushMessageCallback.clearIdenticalPush(realUri)

            realUri = URLEncoder.encode(realUri, "UTF-8")
            launchUri(this, realUri)
        }

        // Finishes whether or not a link was present, so no blank screen is left open.
        finish()
    }
}
