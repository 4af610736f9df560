package com.dorvarex.girgir.revenui

import tv.athena.klog.api.Logger

/**
 * Logs a failed parse of the room update broadcast.
 */
internal object RoomUpdateParseFailLogger : (Throwable) -> Unit {
    /**
     * Only logs the throwable and never rethrows it.
     */
    override fun invoke(it: Throwable) {
        Logger.e("RevenueImpl", "parse RoomUpdateBroadcast fail", it)
    }

}
