package com.dorvarex.girgir.bottombar.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import tv.athena.core.sly.SlyMessage

/** The room bottom bar's sticker tip, which goes once the user has seen the sticker preview. */
class AutoHideStickerTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /** Posted when the sticker preview was shown (shown = true): the tip is no longer needed. */
    class StickerTipEvent(val shown: Boolean) : SlyMessage
}
