/*
 * Handles a miss-you click result. When the event carries a message uuid, the chat service marks
 * that message unable. Then errMsg is shown as a short toast.
 */
package com.dorvarex.girgir.im.ui.chat

import android.text.TextUtils
import app.axis.AxisServices
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.event.MissYouClickEvent

internal class MissYouClickCallback(
    private val event: MissYouClickEvent,
) {
    fun onMissYouResult(success: Boolean, errMsg: String?) {
        if (!TextUtils.isEmpty(event.msgUuid)) {
            val imChatService = AxisServices.getService(IIMChatService::class.java)
            imChatService?.updateMissYouMsgUnable(event.msgUuid)
        }
        ToastUtil.showShortToast(errMsg)
    }
}
