/*
 * Collects a flow of string pairs and, on each emission, clears RoomRepo data and resets the
 * component's view model state.
 */
package com.duowan.voice.room.roomlink

import com.duowan.voice.zeus.repo.RoomRepo
import kotlinx.coroutines.flow.FlowCollector

internal class UserPairChangedCollector(
    private val component: RoomLinkComponent
) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(value: Pair<String, String>) {
        onUserPairChanged(value)
    }

    private fun onUserPairChanged(pair: Pair<String, String>) {
        // Whatever the pair holds, every emission clears a fresh RoomRepo and then the view model
        // state.
        RoomRepo().clear()
        RoomLinkComponent.viewModelOf(component).clearState()
    }
}
