package com.dorvarex.girgir.txmusic.service

import io.reactivex.functions.Consumer
import tv.athena.klog.api.Logger

/** Logs a failed load of the music library and hands the error to [onFailure]. */
class LoadErrorConsumer(private val onFailure: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.error("TencentCloudAPITC3", "load failed: ${t.message}")
        onFailure(t)
    }
}
