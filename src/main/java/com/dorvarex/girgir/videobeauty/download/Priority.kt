package com.dorvarex.girgir.videobeauty.download

/**
 * Order in which queued downloads run.
 */
enum class Priority {
    LOW,
    NORMAL,
    HIGH
}
