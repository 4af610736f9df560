/*
 * Runs a one-time session migration for each generated id. A config flag keyed by that id is
 * checked first; if it is unset, an IO coroutine loads sessions via
 * getSessionListByRecieveReply(false), sets hasRecieveReply to 1 on those with received messages,
 * saves them in one batch and then sets the flag.
 */
package com.dorvarex.girgir.im.data

import auth.IdGenerator
import com.dorvarex.girgir.im.data.entity.Session
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.log.LogFacade
import storage.AppStorage

object IMTransferUtils {
    private val TAG = "IMTransferUtils"

    /**
     * Returns before the migration finishes, because the work runs in a launched coroutine.
     */
    fun transferUnrecieveReplySession() {
        try {
            // The key joins a fixed prefix with IdGenerator.generateId(), so the once-only guard
            // is tied to that id.
            val key = "unrecieveReplySession" + IdGenerator.generateId();
            val hasTransfer = AppStorage.getConfigStore()!!.getBoolean(key, false)
            if (hasTransfer) {
                LogFacade.info(TAG, "transferUnrecieveReplySession has transfer：${key}")

                return
            }
            // Marks sessions that already received messages, then stores the flag so this runs once per key.
            GlobalScope.launch(context = Dispatchers.IO) {
                val unreadUpdateSessions = mutableListOf<Session>()
                val unreadSessionList = IMDataRepository.getSessionListByRecieveReply(false)
                unreadSessionList?.let {
                    LogFacade.info(TAG, "getSessionListByRecieveReply size:${it.size}")

                    for (session in it) {
                        LogFacade.info(TAG, "transferUnrecieveReplySession update session:$session")

                        val recieveMsgCount = IMDataRepository.getSessionRecieveMsgCount(session.sessionUid)
                        // A session with zero received messages is left out and not rewritten.
                        if (recieveMsgCount > 0) {
                            LogFacade.info(TAG, "transferUnrecieveReplySession update hasRecieveReply")

                            session.hasRecieveReply = 1
                            unreadUpdateSessions.add(session)
                        }
                    }
                }
                // Skips the batch write when no session qualifies.
                if (unreadUpdateSessions.isNotEmpty()) {
                    IMDataRepository.updateSessions(unreadUpdateSessions.toTypedArray())
                }

                LogFacade.info(
                    TAG,
                    "transferUnrecieveReplySession update size:${unreadUpdateSessions.size}"
                )

                // The flag is set only after the update, so a failure earlier in the coroutine
                // leaves it unset.
                AppStorage.getConfigStore()!!.putBoolean(key, true)
            }
        } catch (e: Exception) {
            // Only catches errors raised before the coroutine starts, such as a null config store
            // from the first !! call.
            LogFacade.info(TAG, "transferUnrecieveReplySession error $e")
        }

    }

}
