/*
 * Error callback that ignores the error and reports send event (0, 3).
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.util.TopicUtil
import com.syroren.im.Error

internal object SendTemplateVideoErrorHandler : (Error) -> Unit {

    override fun invoke(error: Error) {
        TopicUtil.reportSendEvent(0, 3)
    }
}
