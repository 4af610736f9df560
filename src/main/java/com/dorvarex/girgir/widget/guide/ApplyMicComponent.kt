package com.dorvarex.girgir.widget.guide

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.guideview.Component
import com.jxinsurance.tcqianshou.R

/** The guide's word on the seat button: tap it to apply for a seat. */
class ApplyMicComponent : Component {
    override fun getView(inflater: LayoutInflater): View = TextView(inflater.context).apply {
        setText(R.string.blinddate_guide_apply_mic)
        setTextColor(Color.WHITE)
    }
}
