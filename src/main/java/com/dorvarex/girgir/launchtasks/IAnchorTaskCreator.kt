package com.dorvarex.girgir.launchtasks

/** Makes the launch task of a name, or null when it knows none of that name. */
interface IAnchorTaskCreator {
    fun createTask(taskName: String): AnchorTask?
}
