package com.norvino.queue

/**
 * A queued dialog's priority: a lower ordinal is served first. A HIGH_REPLACE task also closes the
 * dialog that is showing (unless that one is HIGH_REPLACE too) and goes before every scene's queue.
 */
enum class Priority {
    HIGH_REPLACE,
    NORMAL
}
