package com.dorvarex.girgir.videobeauty.download

/**
 * Work done on a downloaded file before the request completes.
 */
interface Postprocessor {
    fun getName(): String
}
