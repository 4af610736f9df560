package com.dorvarex.girgir.home.api

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar

/**
 * The confession gift notices that a call page's notice bar shows. With no notices the bar keeps
 * its own state.
 */
interface ConfessionGiftMngrHolder {
    fun addNoticeBarObserver(owner: LifecycleOwner, observer: (Boolean) -> Unit) {}

    fun setConfessionGiftDataSource(bar: ConfessionGiftScrollBar) {}
}
