/*
 * Handles a follow click: reports a statistics event with a position type and the medal count,
 * then asks IFollowService to follow the card's user.
 */
package com.dorvarex.girgir.usercard.ui

import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IFollowService
import tv.athena.core.axis.Axis

/**
 * 关注的操作
 */
internal class FollowAction(private val dialog: UserCardDialog,
                            private val isOnMic: Boolean) : () -> Unit {

    override fun invoke() {
        // 1 when the view model reports a linked mic, otherwise 2 when the user is on mic,
        // otherwise 3; the first match wins.
        val type = when {
            dialog.viewModel?.isLinkedMic() == true -> 1
            isOnMic -> 2
            else -> 3
        }
        Axis.getService(IHiido::class.java)?.sendEvent("21001",
                "0003",
                (dialog.builder?.uid).toString(),
                "",
                "3",
                type.toString(),
                "",
                "",
                (dialog.builder?.userInfo?.medals?.size ?: 0).toString())

        Axis.getService(IFollowService::class.java)?.followClick(
                dialog.builder?.uid!!,
                dialog.requireContext(),
                dialog.viewModel?.getId(),
                true
        )
    }
}
