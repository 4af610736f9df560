/*
 * Collects a boolean flow and opens the password input dialog over the link view each time true is
 * emitted.
 */
package com.duowan.voice.room.roomlink

import kotlinx.coroutines.flow.FlowCollector

internal class ShowDialogChangedCollector(
    private val component: RoomLinkComponent
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onShowDialogChanged(value)
    }

    private fun onShowDialogChanged(show: Boolean) {
        // False values do nothing, so this collector never dismisses the dialog.
        if (show) {
            RoomLinkComponent.dialogHelperOf(component).showPasswordInputDialog(
                component.requireActivity(), component.linkView
            )
        }
    }
}
