package com.duowan.voice.videochat.facemask

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.duowan.voice.videochat.R

/**
 * The face mask's layer on the call page: the guide shown as a masked call starts (hidden after a
 * few seconds) and the tip that the own face is masked.
 */
class FaceMaskView(context: Context) : FrameLayout(context) {

    private val guide = tipView(Gravity.CENTER)
    private val maskTip = tipView(Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { setText(R.string.face_mask_sticker_tip) }

    init {
        id = R.id.vc_face_mask_view
        guide.id = R.id.tv_face_mask_guide
        maskTip.id = R.id.tv_face_mask_tip
    }

    private fun tipView(gravity: Int) = TextView(context).apply {
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundResource(R.drawable.vc_revenue_tip_bg)
        setPadding(24, 12, 24, 12)
        visibility = View.GONE
        this@FaceMaskView.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity).apply { topMargin = 200 })
    }

    /** The masked call's start: the guide text for 3 s. */
    fun showFaceMaskGuideAnimation(text: String, isCall: Boolean, playType: Int) {
        guide.text = text
        guide.visibility = View.VISIBLE
        guide.removeCallbacks(hideGuide)
        guide.postDelayed(hideGuide, 3000L)
    }

    private val hideGuide = Runnable { guide.visibility = View.GONE }

    fun showFaceMaskTipsTv(enable: Boolean) {
        maskTip.visibility = if (enable) View.VISIBLE else View.GONE
    }
}
