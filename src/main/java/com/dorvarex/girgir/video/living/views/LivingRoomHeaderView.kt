package com.dorvarex.girgir.video.living.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.jxinsurance.tcqianshou.R

/**
 * The room's head as a view (the free chat room's): the room's title, and the close button, which
 * leaves through the page ([ILivingRoomMainView.backClick]).
 */
class LivingRoomHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var mainView: ILivingRoomMainView? = null

    init {
        inflate(context, R.layout.layout_living_room_header, this)
        findViewById<ImageView>(R.id.living_room_header_iv_close).setOnClickListener { mainView?.backClick() }
    }

    fun setMainView(mainView: ILivingRoomMainView) {
        this.mainView = mainView
    }

    /** Shows the chat room's title as the head's name. */
    fun updateHostInfoFromChatRoom(title: String?) {
        findViewById<TextView>(R.id.living_room_header_host_info_name).text = title
    }
}
