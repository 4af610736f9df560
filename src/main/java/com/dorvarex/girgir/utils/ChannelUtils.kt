package com.dorvarex.girgir.utils

/** The channel entry's helpers. */
object ChannelUtils {
    /** The key a channel entry carries as its extend: the third-party open id, as the living page enters. */
    fun getEnterKey(): String = OpenIdUtil.getOpenId()
}
