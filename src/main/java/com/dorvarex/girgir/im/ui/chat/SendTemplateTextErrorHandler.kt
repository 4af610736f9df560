/*
 * Error callback that ignores the error and reports send event (0, 1).
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.util.TopicUtil
import com.syroren.im.Error

internal object SendTemplateTextErrorHandler : (Error) -> Unit {

    override fun invoke(error: Error) {
        TopicUtil.reportSendEvent(0, 1)
    }
}
