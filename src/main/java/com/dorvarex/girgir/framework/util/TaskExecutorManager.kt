package com.dorvarex.girgir.framework.util

import kotlin.coroutines.CoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs a task in a coroutine scope after a delay.
 */
class TaskExecutorManager private constructor() {

    /**
     * Waits [delay] [unit]s on [delayContext] in [scope], then runs [block] on [runContext] with
     * the launched job. Cancelling the scope (e.g. the view's lifecycle ending) drops the task.
     */
    fun launchDelayed(
        delay: Long,
        unit: DurationUnit,
        delayContext: CoroutineContext,
        scope: CoroutineScope,
        runContext: CoroutineContext,
        block: (Job) -> Unit
    ): Job {
        return scope.launch(delayContext) {
            if (delay > 0) delay(delay.toDuration(unit))
            val job = coroutineContext[Job]!!
            withContext(runContext) { block(job) }
        }
    }

    companion object {
        private val instance = TaskExecutorManager()

        @JvmStatic
        fun getInstance(): TaskExecutorManager = instance
    }
}
