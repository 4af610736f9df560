/*
 * Finishes the component's activity when invoked, and does nothing if the component has no
 * activity.
 */
package com.duowan.voice.room.roomlink

internal class FinishActivityAction(
    private val component: RoomLinkComponent
) : () -> Unit {
    override fun invoke() {
        component.activity?.let { act ->
            act.finish()
        }
    }
}
