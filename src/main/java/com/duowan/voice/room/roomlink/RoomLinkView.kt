package com.duowan.voice.room.roomlink

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.duowan.voice.room.roomlink.seat.SeatListView
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import tv.athena.live.api.videoarea.VideoPositionWrapper

/** The room's seats and the apply-for-a-seat button below them. */
class RoomLinkView(context: Context) : FrameLayout(context) {
    private val seatListView: SeatListView
    private val applyLink: LinearLayout
    private var linkStatus: LinkStatus = LinkStatus.PRE

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_room_link, this)
        seatListView = findViewById(R.id.seatListView)
        applyLink = findViewById(R.id.ll_apply_link)
    }

    /**
     * The apply button: hidden for a user already on a seat or once the room has ended; it
     * shows [content] (and [subTitle]), the number of pending applications, and is usable only
     * while the room is enabled.
     */
    fun updateApplyLinkBtn(
        isRoomFullMic: Boolean,
        isMic: Boolean,
        enabled: Boolean?,
        muted: Boolean?,
        applyCount: Int?,
        content: String,
        subTitle: String?
    ) {
        applyLink.visibility = if (isMic || linkStatus == LinkStatus.END) View.GONE else View.VISIBLE
        applyLink.isEnabled = enabled != false
        applyLink.alpha = if (muted == true && !isRoomFullMic) 0.6f else 1f
        findViewById<TextView>(R.id.tv_apply_link).text = content
        findViewById<TextView>(R.id.tv_apply_link_sub).apply {
            text = subTitle.orEmpty()
            visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_apply_link_count).apply {
            val count = applyCount ?: 0
            text = count.toString()
            visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    /** What an empty seat shows: its text, subtext and icon (the apply button shows the icon too). */
    fun updateDefaultUI(isLinkingEmpty: Boolean?, defaultText: String, defaultSubText: String, defaultIconRes: Int) {
        findViewById<ImageView>(R.id.iv_apply_link_icon).setImageResource(defaultIconRes)
        seatListView.seatViewList.forEach {
            it.updateDefaultUI(isLinkingEmpty, defaultText, defaultSubText, defaultIconRes)
        }
    }

    fun updateLinkStatus(status: LinkStatus) {
        linkStatus = status
        if (status == LinkStatus.END) {
            applyLink.visibility = View.GONE
        }
    }

    fun updateSeatType(type: BusinessType, callback: (videoPositionList: ArrayList<VideoPositionWrapper>) -> Unit) {
        seatListView.updateSeatType(type, callback)
    }

    /** The seats leave the window, which stops their animations. */
    fun stopAllSvga() {
        removeView(seatListView)
    }
}
