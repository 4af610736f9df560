/*
 * Collects a boolean flow and finishes the component's activity whenever the flow emits true.
 */
package com.duowan.voice.room.roomlink

import kotlinx.coroutines.flow.FlowCollector

internal class FinishFlagCollector(
    private val component: RoomLinkComponent
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onFinishFlagChanged(value)
    }

    private fun onFinishFlagChanged(finish: Boolean) {
        // False is ignored, and a true value with no attached activity is skipped without error.
        if (finish) {
            component.activity?.finish()
        }
    }
}
