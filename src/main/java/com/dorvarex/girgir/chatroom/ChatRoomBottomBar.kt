/*
 * Horizontal bar that holds the chat entry and the gift button. Tapping the gift button asks the
 * room's IRevenue API to show the gift panel, passing null. Until setMainView runs the tap does
 * nothing, because every step of that call is null-safe.
 */
package com.dorvarex.girgir.chatroom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.jxinsurance.tcqianshou.R

/** The free chat room's bottom bar: the chat input's entry and the gift button (the room's gift panel). */
class ChatRoomBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var mainView: ILivingRoomMainView? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflates the layout straight into this bar, so the gift view is found on the bar itself.
        inflate(context, R.layout.layout_chat_room_bottom_bar, this)
        findViewById<ImageView>(R.id.chat_room_bottom_gift).setOnClickListener {
            mainView?.getRoomApiService(IRevenue::class.java)?.showGift(null)
        }
    }

    fun setMainView(mainView: ILivingRoomMainView) {
        this.mainView = mainView
    }
}
