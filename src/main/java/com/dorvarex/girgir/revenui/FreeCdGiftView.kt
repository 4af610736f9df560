/*
 * Overlays a countdown on the free gift's icon, both driven by FreeCdGiftUtil's remaining cooldown
 * for the current room id. inflateView sets the room, loads the icon and starts the countdown. A
 * tap sends only when the remaining time is exactly zero, then records the send and restarts the
 * countdown from the new cooldown. The timer is cancelled when the given lifecycle owner is
 * destroyed.
 */
package com.dorvarex.girgir.revenui

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.utils.FreeCdGiftUtil
import com.jxinsurance.tcqianshou.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo

/**
 * The bottom bar's free gift: its icon, and the seconds left of its cooldown over it. A tap while it is
 * ready asks the listener to send it and starts the cooldown again.
 */
class FreeCdGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ViewListener {
        fun sendGift()
    }

    private val icon = ImageView(context)
    private val countdown = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0x99000000.toInt())
    }
    private var listener: ViewListener? = null
    private var timer: CountDownTimer? = null
    /**
     * The room id set by inflateView, and 0 until it runs. Both the click and the countdown read
     * the cooldown for it.
     */
    private var sid = 0L

    init {
        addView(icon, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(countdown, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener {
            // A tap during the cooldown does nothing.
            if (FreeCdGiftUtil.remainingMillis(sid) == 0L) {
                listener?.sendGift()
                FreeCdGiftUtil.onSent(sid)
                startCountdown()
            }
        }
    }

    fun setListener(listener: ViewListener?) {
        this.listener = listener
    }

    /** Shows [giftInfo] for room [sid]; the countdown stops when [owner] is destroyed. */
    fun inflateView(giftInfo: GiftInfo?, sid: Long, owner: LifecycleOwner) {
        this.sid = sid
        GlideUtils.load(icon, giftInfo?.let { it.urlPrefix + it.staticIcon }, R.drawable.quick_gift_empty)
        // Each call adds another observer, and all of them cancel whichever timer is current.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) timer?.cancel()
        })
        startCountdown()
    }

    private fun startCountdown() {
        // Cancelling first keeps a restart from leaving two timers writing the text.
        timer?.cancel()
        val left = FreeCdGiftUtil.remainingMillis(sid)
        countdown.visibility = if (left > 0) VISIBLE else GONE
        if (left == 0L) return
        timer = object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 2500 ms left shows 3, and 1000 ms shows 1.
                countdown.text = ((millisUntilFinished + 999) / 1000).toString()
            }

            override fun onFinish() {
                countdown.visibility = GONE
            }
        }.start()
    }
}
