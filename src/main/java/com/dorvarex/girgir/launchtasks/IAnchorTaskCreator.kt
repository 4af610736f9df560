/*
 * Makes an AnchorTask from a task name, and may return null.
 */
package com.dorvarex.girgir.launchtasks

interface IAnchorTaskCreator {
    fun createTask(taskName: String): AnchorTask?
}
