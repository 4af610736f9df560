package tv.athena.live.component.business.activitybar.webview.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Runs the activity pages' slow work (image encoding) off the main thread. */
class ScheduledTask private constructor() {

    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /** Runs [task] on the background thread after [delayMillis]. */
    fun scheduledDelayed(task: Runnable, delayMillis: Long) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
    }

    companion object {
        private val shared by lazy { ScheduledTask() }

        @JvmStatic
        fun getInstance(): ScheduledTask = shared
    }
}
