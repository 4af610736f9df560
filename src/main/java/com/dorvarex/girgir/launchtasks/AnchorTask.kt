package com.dorvarex.girgir.launchtasks

import android.os.Process

/**
 * One start-up task. Tasks are ordered by TaskSorter from their dependencies and run by
 * AnchorTaskDispatcher: on the main thread when isRunOnMainThread(), else on a background thread
 * with priority() as its thread priority.
 */
abstract class AnchorTask(private val taskName: String) : Runnable {

    fun getTaskName(): String = taskName

    /** Names of the tasks that must finish before this one starts; null for none. */
    open fun getDependencies(): List<String>? = null

    open fun isRunOnMainThread(): Boolean = false

    open fun priority(): Int = Process.THREAD_PRIORITY_BACKGROUND

    override fun toString(): String = taskName
}
