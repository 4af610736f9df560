/*
 * Marks a uid's stored session official and saves it; absent sessions are skipped.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository

internal suspend fun setSessionOfficial(uid: Long) {
    IMDataRepository.getSessionByUid(uid)?.let { session ->
        session.isOfficial = 1
        IMDataRepository.updateSessions(arrayOf(session))
    }
}
