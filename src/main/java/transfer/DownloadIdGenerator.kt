package transfer

import java.util.concurrent.atomic.AtomicLong

/** Gives each download its own id. */
object DownloadIdGenerator {
    private val last = AtomicLong()

    fun nextId(): Long = last.incrementAndGet()
}
