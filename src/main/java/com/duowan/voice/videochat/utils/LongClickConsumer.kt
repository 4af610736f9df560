/*
 * Consumes long presses: onLongClick always returns true, marking every long click as handled.
 */
package com.duowan.voice.videochat.utils

import android.view.View

/**
 * @suppress
 * @description 拦截长按事件
 */
class LongClickConsumer : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
