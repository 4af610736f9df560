/*
 * Suspends the calling coroutine for a delay whose length IMDataRepository supplies on each call.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository
import kotlinx.coroutines.delay

internal class SessionMsgCountDelay {
    suspend fun invoke(count: Int) {
        // Suspends for IMDataRepository.getDelayTime() milliseconds.
        delay(IMDataRepository.getDelayTime())
    }
}
