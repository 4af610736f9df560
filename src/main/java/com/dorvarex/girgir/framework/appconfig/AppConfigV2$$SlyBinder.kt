package com.dorvarex.girgir.framework.appconfig

import android.os.Message
import event.ConfigChangedEvent
import tv.athena.core.sly.SlyBridge

/** Routes the config center's change event to [AppConfigV2] (scheduler 1: off the main thread). */
class `AppConfigV2$$SlyBinder`(private val target: AppConfigV2, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    override fun handlerMessage(msg: Message) {
        if (msg.obj is ConfigChangedEvent) target.notifyChangedConfig(msg.obj as ConfigChangedEvent)
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(ConfigChangedEvent::class.java, false, false, 0L))
}
