package com.duowan.voice.videochat.minimize

import android.content.Context
import com.duowan.voice.videochat.base.IDataSource

/**
 * Data source of the call's floating (minimized) window.
 */
interface IMinimizeDS : IDataSource, IMinimize {
    fun isMinimize(): Boolean

    fun closeLinkWhenInMinimizeByOuter()

    fun minimize(context: Context)
}
