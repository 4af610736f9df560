/*
 * A suspend function object that runs closeLink for a fixed uid and flag. It resumes the given
 * continuation with the close result through RoomConsoleCloseLinkCallback.
 */
package com.duowan.voice.room.operate

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

internal class RoomConsoleCloseLinkCoroutine(private val uid: Long, private val isFinishActivity: Boolean?, private val continuation: CancellableContinuation<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OpCloseLink().closeLink(uid, isFinishActivity, RoomConsoleCloseLinkCallback(continuation))
    }
}
