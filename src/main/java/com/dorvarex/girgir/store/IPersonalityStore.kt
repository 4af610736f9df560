package com.dorvarex.girgir.store

import kotlinx.coroutines.flow.Flow

/**
 * Told by the common settings page after the server accepted a change of the face-mask priority
 * or personalized-recommend switch.
 */
interface IPersonalityStore {
    fun faceMaskedPrioritySwitch(closed: Boolean)

    fun personalityRecommendSwitch(closed: Boolean)

    /** Whether personalized recommend is closed, as the settings last told. */
    fun personalityRecommendFlow(): Flow<Boolean>
}
