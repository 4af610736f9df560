package com.dorvarex.girgir.framework.bean

/** Posted on the bus when the app goes to the background or comes back. */
class AppBackgroundForegroundEvent(background: Boolean) {

    @get:JvmName("background")
    val isBackground: Boolean = background

    fun isBackground(): Boolean = isBackground

    override fun toString(): String = "AppBackgroundForegroundEvent(isBackground=$isBackground)"
}
