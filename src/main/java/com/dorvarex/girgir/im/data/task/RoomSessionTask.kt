/*
 * Writes a batch of sessions to the local store. Its creation time becomes updateTime, which
 * orders it in the write queue.
 */
package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.entity.Session

class RoomSessionTask(
    val sessions: Array<Session>,
    val type: TaskType,
    time: Long = System.currentTimeMillis(),
    val columnNames: Array<String>? = null,
    val columnValues: Array<Any>? = null,
    val finishCallback: (() -> Unit)? = null
) : RoomBaseTask() {

    init {
        updateTime = time
    }

    override suspend fun doAction() {
        // The finally block runs finishCallback whether the write succeeds or throws, so a waiting
        // caller is released either way; an exception still propagates after it.
        try {
            when (type) {
                TaskType.INSERT, TaskType.INSERT_ALL -> local.insertSession(*sessions)
                TaskType.UPDATE -> local.updateSession(*sessions)
                TaskType.UPDATECOLUMN -> {
                    if (columnNames != null && columnValues != null) {
                        // Every session gets the same names and values by reflection; names that
                        // Session does not declare are skipped.
                        sessions.forEach { setColumns(it, columnNames, columnValues) }
                    }
                    local.updateSession(*sessions)
                }
                TaskType.DELETE -> local.deleteSession(*sessions)
                // Messages with those session uids are deleted before the sessions themselves.
                TaskType.DELETEALL -> {
                    val uids = sessions.map { it.sessionUid }.toLongArray()
                    local.deleteMsgByUids(*uids)
                    local.deleteSession(*sessions)
                }
            }
        } finally {
            finishCallback?.invoke()
        }
    }

    override fun toString() = "RoomSessionTask(type=$type, size=${sessions.size})"
}
