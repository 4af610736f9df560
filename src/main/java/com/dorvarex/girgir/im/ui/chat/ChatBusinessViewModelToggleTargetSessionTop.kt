/*
 * Pins or unpins the stored session for a uid by turning hasBeenTop into a 1/0 flag, saving only
 * on change and ignoring missing sessions.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository

import app.log.LogFacade

internal suspend fun ChatBusinessViewModel.toggleTargetSessionTop(hasBeenTop: Boolean, uid: Long) {
    val targetingTopValue = if (!hasBeenTop) 1 else 0
    val session = IMDataRepository.getSessionByUid(uid)
    if (session != null) {
        // Already at the target value: log and skip the write.
        if (session.isTop == targetingTopValue) {
            LogFacade.info(
                "ChatBusinessViewModel",
                "makeTargetSessionTop but session $uid has been $targetingTopValue. ignored"
            )
        } else {
            session.isTop = targetingTopValue
            IMDataRepository.insertSession(session)
        }
    }
}
