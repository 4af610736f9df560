/*
 * A small builder: choose dispatchers and a result callback with the chained setters, then start
 * it with run, execute or runDelay. The run dispatcher is read when the coroutine launches, so set
 * it before starting.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [task] on a dispatcher ([runOn], IO unless set) and hands its result to [onResult] on
 * another ([resultOn], the main thread unless set).
 */
class CoroutinesTask<T>(private val task: (CoroutineScope) -> T?) {
    companion object {
        @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
        @JvmField val MAIN: CoroutineDispatcher = Dispatchers.Main
        @JvmField val BACKGROUND: CoroutineDispatcher = Dispatchers.Default
    }

    private var runDispatcher: CoroutineDispatcher = IO
    private var resultDispatcher: CoroutineDispatcher = MAIN
    private var resultCallback: ((T?) -> Unit)? = null

    fun runOn(dispatcher: CoroutineDispatcher) = apply { runDispatcher = dispatcher }
    fun resultOn(dispatcher: CoroutineDispatcher) = apply { resultDispatcher = dispatcher }
    fun onResult(callback: (T?) -> Unit) = apply { resultCallback = callback }
    fun onComplete(callback: (T?) -> Unit) = onResult(callback)

    fun run(): Job = runDelay(0L)
    fun execute(delayMs: Long = 0L): Job = runDelay(delayMs)

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun runDelay(delayMs: Long): Job = GlobalScope.launch(runDispatcher) {
        if (delayMs > 0) delay(delayMs)
        val result = task(this)
        // The callback field is read only after the task ends; without one the result is dropped
        // and no switch to the result dispatcher happens.
        val callback = resultCallback ?: return@launch
        withContext(resultDispatcher) { callback(result) }
    }
}
