/*
 * RxJava error consumer for the banner timer: casts each value to Throwable and logs it.
 */
package com.dorvarex.girgir.activitybanner

import io.reactivex.functions.Consumer
import tv.athena.klog.api.Logger

internal object ActivityBannerErrorLogger : Consumer<Any> {

    override fun accept(t: Any) {
        logError(t as Throwable)
    }

    private fun logError(e: Throwable) {
        Logger.info("", "" + e)
    }
}
