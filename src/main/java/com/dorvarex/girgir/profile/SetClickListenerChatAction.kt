/*
 * A callback that takes a user id, opens an IM chat with that user tagged with ChatFrom.GUARD, and
 * then finishes the profile activity.
 */
package com.dorvarex.girgir.profile

import axis.ServiceHub
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService

internal class SetClickListenerChatAction(private val activity: ProfileActivity) : (Long) -> Unit {
    override fun invoke(userId: Long) {
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.toChat(
            activity,
            userId,
            ChatFrom.GUARD
        )
        // This runs even when the IM service is unavailable, so the profile closes either way.
        activity.finish()
    }
}
