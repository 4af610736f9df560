package com.dorvarex.girgir.revenue.gift

/**
 * The room's batched gift sends. The room sends a package's gifts and the all-seat gift at once
 * (RevenueImpl), so when the room goes, destroy finds nothing left waiting to stop.
 */
class BatchGiftSender private constructor() {

    fun destroy() {
    }

    companion object {
        private val sender by lazy { BatchGiftSender() }

        @JvmStatic
        fun getInstance(): BatchGiftSender = sender
    }
}
