package com.dorvarex.girgir.schemalaunch

import android.app.Activity
import log.LogUtil

class ChannelServiceImpl : IChannelService {

    override fun handlerChannelTracer(activity: Activity) {
        val intent = activity.intent ?: return
        LogUtil.info("ChannelServiceImpl", "channel of ${activity.javaClass.simpleName}: data=${intent.data} push=${intent.getStringExtra("KEY_PUSH_URL")}")
    }
}
