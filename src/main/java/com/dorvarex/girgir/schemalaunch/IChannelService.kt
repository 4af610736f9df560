package com.dorvarex.girgir.schemalaunch

import android.app.Activity

/** Traces the channel (link, push) that brought the user to the main screen. */
interface IChannelService {
    fun handlerChannelTracer(activity: Activity)
}
