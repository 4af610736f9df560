/*
 * Writes a batch of messages to the local store according to its task type. UPDATECOLUMN first
 * sets one named field on each message by reflection.
 */
package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.entity.Msg

class RoomMsgTask(
    val msgs: Array<Msg>,
    val type: TaskType,
    val isRemote: Boolean = false,
    val columnName: String? = null,
    val columnValue: Any? = null
) : RoomBaseTask() {

    override suspend fun doAction() {
        when (type) {
            TaskType.INSERT, TaskType.INSERT_ALL -> local.insertMsgs(msgs.toList())
            TaskType.UPDATE -> local.updateMsgList(msgs)
            TaskType.UPDATECOLUMN -> {
                // If the name or the value is null, no field is set, but the messages are still
                // written whole.
                if (columnName != null && columnValue != null) {
                    msgs.forEach { setColumns(it, arrayOf(columnName), arrayOf(columnValue)) }
                }
                local.updateMsgList(msgs)
            }
            TaskType.DELETE, TaskType.DELETEALL -> local.deleteMsg(*msgs)
        }
    }

    override fun toString() = "RoomMsgTask(type=$type, size=${msgs.size})"
}
