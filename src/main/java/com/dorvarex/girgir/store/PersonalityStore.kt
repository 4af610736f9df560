/*
 * Both switches live in MutableStateFlows in the companion, so every instance Axis builds reads
 * and writes the same two values.
 */
package com.dorvarex.girgir.store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.annotation.ServiceRegister

/** Holds the personality switches the common settings page last changed (open until then). */
@ServiceRegister(serviceInterface = IPersonalityStore::class)
class PersonalityStore : IPersonalityStore {

    override fun faceMaskedPrioritySwitch(closed: Boolean) {
        faceMaskedPriorityClosed.value = closed
    }

    override fun personalityRecommendSwitch(closed: Boolean) {
        personalityRecommendClosed.value = closed
    }

    /**
     * Returns the state flow itself typed as Flow, so a collector gets the current value at once
     * and then each change; equal consecutive values are not emitted again.
     */
    override fun personalityRecommendFlow(): Flow<Boolean> = personalityRecommendClosed

    companion object {
        private val faceMaskedPriorityClosed = MutableStateFlow(false)
        private val personalityRecommendClosed = MutableStateFlow(false)
    }
}
