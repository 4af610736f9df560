package com.dorvarex.girgir.revenue.gift.giftbar.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorranex.turnover.gift.bean.GiftInfo

/**
 * The line above the gift bar that tells about the chosen gift (its description); on the guard
 * page it names the receiver the guard goes to. Hidden when there is nothing to tell.
 */
class GiftDescFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun updateData(toUid: Long, giftInfo: GiftInfo?, showGuardGiftTab: Boolean?) {
        val desc = giftInfo?.desc?.optString("floatDesc").orEmpty()
        text = desc
        visibility = if (desc.isEmpty() || (showGuardGiftTab == true && toUid == 0L)) GONE else VISIBLE
    }
}
