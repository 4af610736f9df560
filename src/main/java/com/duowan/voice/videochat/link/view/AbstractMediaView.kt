package com.duowan.voice.videochat.link.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The call page's media view: the two video windows and the call's buttons, whose clicks go to
 * one listener (the link component).
 */
abstract class AbstractMediaView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnChatClickListener {
        fun onAcceptClick()
        fun onCallBackClick()
        fun onCameraClick()
        fun onCancelClick()
        fun onCloseLinkClick()
        fun onClosePreviewClick()
        fun onFinishClick()
        fun onMinimizeClick()
        fun onMoneyAddClick()
        fun onMuteClick()
        fun onReportClick()
        fun onSpeakerClick()
        fun onStickersClick()
        fun onSwitchCameraClick()
        fun onSwitchPreviewClick()
    }

    protected var chatClickListener: OnChatClickListener? = null

    open fun setChatActionClickListener(listener: OnChatClickListener?) {
        chatClickListener = listener
    }
}
