package com.dorvarex.girgir.schemalaunch

import android.app.Activity

/** Traces the channel (link, push) that brought the user to the main screen. */
interface IChannelService {
    fun handlerChannelTracer(activity: Activity)

    /** The invite code the link that brought the user carried, null when none did. */
    fun getInviteCode(): String?
}
