/*
 * Gathers the sessions to delete under a TimeoutSessionConfig, picking the sources by login state,
 * and deletes at most deleteSessionLimit of them through IMDataRepository. When the batch reaches
 * showLoadingCount, sessionFlagLiveData is true during the delete. After a cleanup not started
 * from a dialog, a logged-in user sees the delete tip unless DataConfigManager marks it as shown.
 */
package com.dorvarex.girgir.im.ui.session

import app.log.LogFacade
import com.dorvarex.girgir.framework.dataconfig.DataConfigManager
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.task.TaskType
import com.dorvarex.girgir.im.ui.session.config.TimeoutSessionConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import auth.UserSession

private suspend fun ChatSessionListViewModel.checkDeleteSessionOf(config: TimeoutSessionConfig, isFromDialog: Boolean) {
    val start = System.currentTimeMillis()
    val needDeleteSessions = ArrayList<Session>()
    if (UserSession.isLogin()) {
        // Null results are skipped, and the order in which lists are added decides which sessions
        // survive the cap below.
        deleteTooLowSessionsOf(config)?.let { needDeleteSessions.addAll(it) }
        deleteTimeoutSessionsOf(config)?.let { needDeleteSessions.addAll(it) }
    } else {
        deleteTimeoutSessionsOf(config)?.let { needDeleteSessions.addAll(it) }
        deleteNotLoginSessionsOf(config)?.let { needDeleteSessions.addAll(it) }
    }

    LogFacade.info("ChatSessionListViewModel", "checkDeleteSession size:${needDeleteSessions.size} limit:${config.deleteSessionLimit}")
    if (needDeleteSessions.isEmpty()) return

    // take keeps the first entries: with limit 3, two too-low and four timed-out sessions, the two
    // too-low ones and the first timed-out one are deleted.
    val deleteList = needDeleteSessions.take(config.deleteSessionLimit).toList().also {
        it.forEach {
            val user = IMDataRepository.getUser(it.sessionUid)
            LogFacade.info("ChatSessionListViewModel", "checkDeleteSession delete ${user?.nickname} ${it.sessionUid}")
        }
    }


    if (deleteList.size >= config.showLoadingCount) {
        withContext(Dispatchers.Main) {
            sessionFlagLiveData.value = true
        }
    }
    // Ten minutes ahead: 10 * 60 * 1000 = 600000 ms past now.
    val expired = System.currentTimeMillis() + 10 * 60 * 1000
    val initSide = TaskType.DELETEALL
    IMDataRepository.deleteSessions(deleteList, initSide, expired)
    LogFacade.info("ChatSessionListViewModel", "checkDeleteSession complete cost:${System.currentTimeMillis() - start}")
    if (deleteList.size >= config.showLoadingCount) {
        withContext(Dispatchers.Main) {
            sessionFlagLiveData.value = false
        }
    }

    // Show the tip after an automatic (non-dialog) cleanup that removed sessions
    if (UserSession.isLogin() && !isFromDialog && deleteList.count() > 0) {
        // LiveData.value may only be set on the main thread.
        withContext(Dispatchers.Main) {
            if (!DataConfigManager.isDeleteTipShown) {
                tipVisibleLiveData.value = true
            }
        }
    }
}
