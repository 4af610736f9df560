/*
 * Writes online notices to the local store: UPDATE and UPDATECOLUMN update them, and every other
 * type inserts them.
 */
package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.entity.OnlineNotice

class RoomOnlineNoticeTask(val notices: Array<OnlineNotice>, val type: TaskType) : RoomBaseTask() {

    override suspend fun doAction() {
        when (type) {
            TaskType.UPDATE, TaskType.UPDATECOLUMN -> local.updateOnlineNotice(*notices)
            else -> local.insertOnlineNotice(*notices)
        }
    }

    override fun toString() = "RoomOnlineNoticeTask(type=$type, size=${notices.size})"
}
