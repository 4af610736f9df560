/*
 * The kinds of write that a queued database task can perform.
 */
package com.dorvarex.girgir.im.data.task

/**
 * 写库任务的类型；DELETEALL 连同会话的消息一起删除
 */
enum class TaskType {
    INSERT,
    INSERT_ALL,
    UPDATE,
    UPDATECOLUMN,
    DELETE,
    DELETEALL
}
