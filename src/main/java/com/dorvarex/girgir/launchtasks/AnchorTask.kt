package com.dorvarex.girgir.launchtasks

/**
 * A launch task: a named unit of start-up work that runs after the tasks it depends on.
 * TaskSorter orders the tasks by [getDependencies]; the runner calls [run] on the main thread
 * when [isRunOnMainThread] says so, else off it, and tells each [IAnchorCallBack] about it.
 */
abstract class AnchorTask(private val taskName: String) : Runnable {

    private val callBacks = mutableListOf<IAnchorCallBack>()

    fun getTaskName(): String = taskName

    /** Names of the tasks that must finish before this one; null or empty means none. */
    open fun getDependencies(): Set<String>? = null

    open fun isRunOnMainThread(): Boolean = false

    open fun priority(): Int = 0

    fun addCallBack(callBack: IAnchorCallBack) {
        callBacks.add(callBack)
        callBack.onAdd()
    }

    fun removeCallBack(callBack: IAnchorCallBack) {
        callBacks.remove(callBack)
    }

    /** Runs the task between its callbacks' onStart and onFinish. */
    fun start() {
        callBacks.toList().forEach { it.onStart() }
        run()
        callBacks.toList().forEach { it.onFinish() }
    }

    override fun toString(): String = "AnchorTask($taskName)"
}
