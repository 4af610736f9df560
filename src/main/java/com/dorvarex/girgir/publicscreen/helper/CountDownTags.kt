package com.dorvarex.girgir.publicscreen.helper

import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.publicscreen.R

/** Tags of the public screen's invitation countdowns, and the anchor's welcome lines. */
object CountDownTags {
    @JvmStatic
    fun micTag() = "mic_invite"

    @JvmStatic
    fun followTag() = "follow_invite"

    /** A room's sid as text is valid when it is a number above 0. */
    @JvmStatic
    fun isValidSid(sid: String?) = (sid?.toLongOrNull() ?: 0L) > 0L

    @JvmStatic
    fun welcomeMessages(): List<String> = ResourceUtil.getResources().getStringArray(R.array.pub_screen_welcome_messages).toList()
}
