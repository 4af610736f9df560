/*
 * Adapts LiveCallback to a cancellable continuation, resuming it with true on success and false on
 * failure.
 */
package com.duowan.voice.room.operate

import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.LiveCallback

internal class RoomConsoleCloseLinkCallback(val continuation: CancellableContinuation<Boolean>) : LiveCallback {
    override fun onFailed() = continuation.resume(false, null)

    override fun onSuccess() = continuation.resume(true, null)
}
