/*
 * Connects the Sly bus to AppConfig: messages() declares a single subscription, and handlerMessage
 * passes each matching message to onRefreshAlarm.
 */
package tv.athena.config.manager

import android.os.Message
import events.RefreshAlarmEvent
import tv.athena.core.sly.SlyBridge

/** Routes the refresh alarm's message to [AppConfig]. */
class `AppConfig$$SlyBinder`(private val target: AppConfig, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Any other type of msg.obj is ignored.
     */
    override fun handlerMessage(msg: Message) {
        if (msg.obj is RefreshAlarmEvent) target.onRefreshAlarm(msg.obj as RefreshAlarmEvent)
    }

    /**
     * Returns a new list on each call, with the refresh alarm as its only message type.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(RefreshAlarmEvent::class.java, false, false, 0L))
}
