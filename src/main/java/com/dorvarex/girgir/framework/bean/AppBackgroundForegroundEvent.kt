package com.dorvarex.girgir.framework.bean

import tv.athena.core.sly.SlyMessage

/** Posted on the bus when the app goes to the background or comes back. */
class AppBackgroundForegroundEvent(background: Boolean) : SlyMessage {

    @get:JvmName("background")
    val isBackground: Boolean = background

    fun isBackground(): Boolean = isBackground

    override fun toString(): String = "AppBackgroundForegroundEvent(isBackground=$isBackground)"
}
