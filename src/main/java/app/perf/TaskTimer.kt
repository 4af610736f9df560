/*
 * Measures wall-clock time between start and stop, and stores per-task durations reported by
 * callers in a concurrent map.
 */
package app.perf

import java.util.concurrent.ConcurrentHashMap

class TaskTimer {
    var startTime = 0L
    var elapsed = 0L
    val tasks: MutableMap<String, Long> = ConcurrentHashMap<String, Long>()

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun recordTask(taskName: String, duration: Long) {
        // A repeated task name overwrites the earlier duration.
        tasks[taskName] = duration
    }

    fun stop() {
        elapsed = System.currentTimeMillis() - startTime
    }
}
