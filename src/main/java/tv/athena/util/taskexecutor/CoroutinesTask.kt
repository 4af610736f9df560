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
 * another ([resultOn], the main thread unless set). The masked names its callers use: 橋 runOn,
 * 帳 resultOn, 濶 onResult, 寞 run; the dispatchers 濶 (IO) and 懿 (main).
 */
class CoroutinesTask<T>(private val task: (CoroutineScope) -> T?) {
    companion object {
        @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
        @JvmField val MAIN: CoroutineDispatcher = Dispatchers.Main
        @JvmField val BACKGROUND: CoroutineDispatcher = Dispatchers.Default
        @JvmField val 濶: CoroutineDispatcher = IO
        @JvmField val 懿: CoroutineDispatcher = MAIN
    }

    private var runDispatcher: CoroutineDispatcher = IO
    private var resultDispatcher: CoroutineDispatcher = MAIN
    private var resultCallback: ((T?) -> Unit)? = null

    fun runOn(dispatcher: CoroutineDispatcher) = apply { runDispatcher = dispatcher }
    fun resultOn(dispatcher: CoroutineDispatcher) = apply { resultDispatcher = dispatcher }
    fun onResult(callback: (T?) -> Unit) = apply { resultCallback = callback }
    fun onComplete(callback: (T?) -> Unit) = onResult(callback)

    fun 橋(dispatcher: CoroutineDispatcher) = runOn(dispatcher)
    fun 帳(dispatcher: CoroutineDispatcher) = resultOn(dispatcher)
    fun 濶(callback: (T?) -> Unit) = onResult(callback)

    fun run(): Job = runDelay(0L)
    fun 寞(): Job = run()
    fun execute(delayMs: Long = 0L): Job = runDelay(delayMs)

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun runDelay(delayMs: Long): Job = GlobalScope.launch(runDispatcher) {
        if (delayMs > 0) delay(delayMs)
        val result = task(this)
        val callback = resultCallback ?: return@launch
        withContext(resultDispatcher) { callback(result) }
    }
}
