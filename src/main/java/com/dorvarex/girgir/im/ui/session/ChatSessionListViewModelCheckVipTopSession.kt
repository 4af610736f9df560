/*
 * Shows the VIP session-top tip for targetUid only when IMDataRepository returns a non-empty list
 * of top intimate sessions that lacks targetUid; a null or empty list shows nothing.
 */
package com.dorvarex.girgir.im.ui.session

import app.log.LogFacade
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.impl.VipGuideRepository.VipSessionTopGuideInfo

private suspend fun ChatSessionListViewModel.checkVipTopSessionOf(targetUid: Long, info: VipSessionTopGuideInfo) {
    val start = System.currentTimeMillis()
    LogFacade.info("ChatSessionListViewModel", "checkVipTopSession start getTopIntimateSessions $start")
    val topIntimateSessions = IMDataRepository.getTopIntimateSessions()
    val end = System.currentTimeMillis()
    LogFacade.info("ChatSessionListViewModel", "checkVipTopSession after getTopIntimateSessions ${end - start} ${topIntimateSessions?.size}")
    var isInTopList = false
    if (!topIntimateSessions.isNullOrEmpty()) {
        // The loop does not stop at a match; any matching entry sets the flag.
        topIntimateSessions.forEach {
            if (it.sessionUid == targetUid) {
                LogFacade.info("ChatSessionListViewModel", "checkVipTopSession is in top 5")
                isInTopList = true
            }
        }
        if (!isInTopList) {
            showSessionTopTipsOf(info)
        }
    }
}
