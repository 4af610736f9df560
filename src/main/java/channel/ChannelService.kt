/*
 * Turns a room's channel configs into service-layer broadcast groups, then subscribes or
 * unsubscribes them with the caller's callback.
 */
package channel

import model.DigitGroupInfo
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.Svc

/** Subscribes to (and leaves) a room's broadcast groups over the service layer. */
object ChannelService {
    fun subscribe(configs: List<ChannelConfig>, callback: ISubscribeGroupTypeCallback) =
        Svc.subscribeBroadcast(groups(configs), callback)

    fun unsubscribe(configs: List<ChannelConfig>, callback: ISubscribeGroupTypeCallback) =
        Svc.unsubscribeBroadcast(groups(configs), callback)

    /**
     * Keeps the configs' order, and an empty list yields an empty group list.
     */
    private fun groups(configs: List<ChannelConfig>) = ArrayList(configs.map { DigitGroupInfo(it.channel, it.groupId) })
}
