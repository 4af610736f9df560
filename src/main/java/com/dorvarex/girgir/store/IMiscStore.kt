package com.dorvarex.girgir.store

import kotlinx.coroutines.flow.StateFlow

/** Small per-user states kept on the device; [realNameFlow] holds (uid, real-name status), 1 = verified. */
interface IMiscStore {
    fun realNameFlow(): StateFlow<Pair<Long, Int>>?
}
