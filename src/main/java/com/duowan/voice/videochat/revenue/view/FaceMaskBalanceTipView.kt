package com.duowan.voice.videochat.revenue.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.duowan.voice.videochat.R

/**
 * The face mask call's balance tip: the masked free time runs out (a minute left: first tip; half
 * a minute: second tip) and the balance does not cover the call; its button quick-charges.
 */
class FaceMaskBalanceTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        enum class Style { STYLE_OF_FIRST_TIP, STYLE_OF_SECOND_TIP }
    }

    private val tip = TextView(context).apply { setTextColor(0xFFFFFFFF.toInt()) }
    private val quickCharge = TextView(context).apply {
        setText(R.string.face_mask_quick_charge)
        setTextColor(context.getColor(R.color.vc_revenue_charge))
        setPadding(24, 0, 0, 0)
    }
    private var style = Style.STYLE_OF_FIRST_TIP

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.vc_revenue_tip_bg)
        setPadding(24, 16, 24, 16)
        addView(tip)
        addView(quickCharge)
    }

    fun setQuickChargeHandler(handler: () -> Unit) {
        quickCharge.setOnClickListener { handler() }
    }

    fun performStyle(style: Style) {
        this.style = style
        tip.setText(if (style == Style.STYLE_OF_FIRST_TIP) R.string.face_mask_balance_first_tip else R.string.face_mask_balance_second_tip)
        visibility = View.VISIBLE
    }

    fun getCurrentStyle(): Style = style
}
