/*
 * A focusable popup that lists gifts as tappable rows. setData rebuilds the rows and records the
 * target user and channel. Each tap hands that row's gift to the handler set by
 * setGiftSendHandler.
 */
package com.duowan.voice.videochat.link.dialog

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.girgir.proto.nano.GirgirUser
import com.lorranex.turnover.gift.bean.GiftInfo

/**
 * The confession gifts a call offers under its notice bar: one row per gift; a tap sends it.
 */
class ConfessionGiftPopupWindow(private val activity: Activity) : PopupWindow(
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private var sendHandler: ((GiftInfo) -> Unit)? = null
    var targetUser: GirgirUser.UserInfo? = null
        private set
    var channelId = 0
        private set

    init {
        contentView = list
        // Lets the popup take focus and react to touches outside its content.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setData(gifts: List<GiftInfo>, targetUser: GirgirUser.UserInfo?, channelId: Int) {
        this.targetUser = targetUser
        this.channelId = channelId
        // Removes the previous rows, so repeated setData calls replace the list rather than append
        // to it. An empty gift list leaves the popup blank.
        list.removeAllViews()
        gifts.forEach { gift ->
            list.addView(TextView(activity).apply {
                text = gift.name
                setPadding(24, 16, 24, 16)
                // The handler is read at tap time, so it may be set after setData. With no handler
                // set, a tap does nothing.
                setOnClickListener { sendHandler?.invoke(gift) }
            })
        }
    }

    fun setGiftSendHandler(handler: (GiftInfo) -> Unit) {
        sendHandler = handler
    }
}
