package com.duowan.voice.videochat.utils

import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.event.PayPhoneExtend

/**
 * Helpers of the call page: the invite's extend, the minimize tip and the mic state (1 open,
 * 2 closed) the call reports.
 */
object VideoChatUtils {

    @JvmStatic
    var micState = 1
        @JvmName("setMicStateValue") private set

    fun getPayPhoneExtend(extend: String?): PayPhoneExtend =
        runCatching { JsonUtils.parse(extend, PayPhoneExtend::class.java) }.getOrNull() ?: PayPhoneExtend()

    fun showMinimizeTip() = ToastUtils.showToastRes(R.string.video_chat_minimize_tip)

    fun setMicState(state: Int) {
        micState = state
    }
}
