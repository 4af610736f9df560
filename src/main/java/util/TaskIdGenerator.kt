package util

import java.util.concurrent.atomic.AtomicLong

/** Gives each queued task its own id. */
class TaskIdGenerator private constructor() {
    private val last = AtomicLong()

    fun nextId(): Long = last.incrementAndGet()

    companion object {
        val instance = TaskIdGenerator()
    }
}
