package com.duowan.voice.videochat.minimize.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus

/**
 * The minimized call's floating card: the other side's video (video calls) or the call state and
 * its running time (voice calls), a close button, and the card that brings the call page back.
 */
class MinimizeView(context: Context) : FrameLayout(context) {

    private val stateText: TextView
    private val coverView: View
    private val cameraOffView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_vc_minimize, this, true)
        stateText = findViewById(R.id.tv_minimize_state)
        coverView = findViewById(R.id.v_mask_cover)
        cameraOffView = findViewById(R.id.tv_camera_off)
    }

    /** Video calls show a portrait video card, voice calls a small square one. */
    fun updateSize(isVideo: Boolean) {
        val card = findViewById<View>(R.id.cv_minimize)
        card.layoutParams = card.layoutParams.apply {
            width = ScreenUtils.dp2px(if (isVideo) 90f else 72f)
            height = ScreenUtils.dp2px(if (isVideo) 160f else 72f)
        }
        findViewById<View>(R.id.rfl_video).visibility = if (isVideo) View.VISIBLE else View.GONE
    }

    fun updateByLinkStatus(status: LinkStatus?, isVideo: Boolean, isCall: Boolean) {
        stateText.text = when (status) {
            LinkStatus.PRE -> context.getString(if (isCall) R.string.vc_minimize_waiting else R.string.vc_minimize_invited)
            LinkStatus.LIVING -> if (isVideo) "" else context.getString(R.string.vc_minimize_living)
            LinkStatus.END, LinkStatus.CANCEL -> context.getString(R.string.vc_minimize_end)
            else -> stateText.text
        }
    }

    /** Shows how long the call has run, from its start time (ms). */
    fun updateStartLiveTime(startTime: Long, isVideo: Boolean) {
        if (startTime <= 0L || isVideo) return
        val seconds = (System.currentTimeMillis() - startTime).coerceAtLeast(0L) / 1000
        stateText.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    fun updateCameraStatus(open: Boolean) {
        cameraOffView.visibility = if (open) View.GONE else View.VISIBLE
    }

    fun updateMaskCoverStatus(show: Boolean) {
        coverView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
