/*
 * Shows the age-mismatch tip layout in a popup that is marked outside-touchable. showAsDropDown is
 * sent through PopupWindowCompat so that a fixed gravity value goes with the caller's offsets.
 */
package com.dorvarex.girgir.profile.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.core.widget.PopupWindowCompat

import com.dorvarex.girgir.framework.widget.BasePopupWindow
import com.dorvarex.girgir.personal.R

class AgeNotMatchTipDialog(context: Context) : BasePopupWindow(context) {

    val TAG = "AgeNotMatchTipDialog"

    init {
        val content: View? =
            LayoutInflater.from(context).inflate(R.layout.layout_age_not_match_tip, null)
        contentView = content
        isOutsideTouchable = true
    }

    /**
     * Callers choose only the anchor and offsets; the gravity argument is always 5.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        PopupWindowCompat.showAsDropDown(
            this,
            anchor,
            xoff,
            yoff,
            5
        )
    }
}
