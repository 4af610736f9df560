/*
 * Completion callback that marks the chat message with msgUuid as unable through the IM chat
 * service, whatever success flag it receives.
 */
package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.im.IIMChatService
import axis.ServiceHub.AxisServices

internal class BaggageMsgUnableAction(
        private val msgUuid: String
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        AxisServices.getService(IIMChatService::class.java)?.updateBaggageMsgUnable(msgUuid)
    }
}
