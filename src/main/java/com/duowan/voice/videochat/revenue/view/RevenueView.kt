package com.duowan.voice.videochat.revenue.view

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.lorranex.turnover.gift.bean.GiftInfo

/**
 * The call's revenue layer (layout_video_chat_revenue): the gift button and the gift animations'
 * containers, shown once the call is LIVING; the send-gift guide; the face mask's gift guide,
 * charge button and balance tip. isNew / isQuickVideoMatch: a calling side's / a quick match's call.
 */
class RevenueView(context: Context, private val isNew: Boolean, private val isQuickVideoMatch: Boolean) : FrameLayout(context) {

    private var onChargeClick: (() -> Unit)? = null
    private var sendGiftCallback: ((Long) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_chat_revenue, this, true)
        findViewById<View>(R.id.tv_revenue_charge).setOnClickListener { onChargeClick?.invoke() }
    }

    fun setOnChargeClick(click: () -> Unit) {
        onChargeClick = click
    }

    fun setSendGiftCallback(callback: (Long) -> Unit) {
        sendGiftCallback = callback
    }

    fun updateByLinkStatus(status: LinkStatus) {
        findViewById<View>(R.id.fl_gift_icon).visibility = if (status == LinkStatus.LIVING) View.VISIBLE else View.GONE
        if (status != LinkStatus.LIVING) {
            findViewById<View>(R.id.tv_revenue_gift_guide).visibility = View.GONE
        }
    }

    fun updateIntimacy(intimacy: Long, isLive: Boolean) {
        findViewById<TextView>(R.id.tv_revenue_intimacy).apply {
            text = "❤ $intimacy"
            visibility = if (isLive) View.VISIBLE else View.GONE
        }
    }

    /** The call has run a while: a tip by the gift button invites to send one. */
    fun showSendGiftGuide() {
        findViewById<TextView>(R.id.tv_revenue_gift_guide).apply {
            setText(R.string.vc_revenue_send_gift_guide_default)
            visibility = View.VISIBLE
            setOnClickListener { visibility = View.GONE }
        }
    }

    /** Draws the eye to the gift button (each full minute of the call). */
    fun showGiftSvga() {
        ObjectAnimator.ofFloat(findViewById(R.id.fl_gift_icon), "rotation", 0f, -15f, 15f, 0f).setDuration(600).start()
    }

    /** The guide's gift: a tap on the guide sends it. */
    fun handleSendGiftGuideShow(gift: GiftInfo, newVqmVideo: Boolean) {
        findViewById<TextView>(R.id.tv_revenue_gift_guide).apply {
            text = context.getString(R.string.vc_revenue_send_gift_guide, gift.name)
            visibility = View.VISIBLE
            setOnClickListener {
                visibility = View.GONE
                sendGiftCallback?.invoke(gift.propsId.toLong())
            }
        }
    }
}
