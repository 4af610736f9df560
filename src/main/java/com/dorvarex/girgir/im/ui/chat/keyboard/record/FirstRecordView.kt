package com.dorvarex.girgir.im.ui.chat.keyboard.record

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The hold-to-record button of the first voice message; a finished recording goes to callback (path, seconds). */
class FirstRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var callback: ((String?, Int) -> Unit)? = null
}
