package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope

/** Builds a [CoroutinesTask] from a block. */
object TaskLauncher {
    @JvmStatic
    fun <T> create(task: (CoroutineScope) -> T?): CoroutinesTask<T> = CoroutinesTask(task)
}
