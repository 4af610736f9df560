/*
 * Deletes users for both delete types and inserts them for every other type. After the write
 * returns, it passes the same users to callback.
 */
package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.entity.User

class RoomUserTask(
    val users: Array<User>,
    val type: TaskType,
    val callback: ((users: List<User>) -> Unit)? = null
) : RoomBaseTask() {

    override suspend fun doAction() {
        when (type) {
            TaskType.DELETE, TaskType.DELETEALL -> local.deleteUsers(*users)
            else -> local.insertUser(*users)
        }
        callback?.invoke(users.toList())
    }

    override fun toString() = "RoomUserTask(type=$type, size=${users.size})"
}
