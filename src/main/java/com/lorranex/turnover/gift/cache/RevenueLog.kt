package com.lorranex.turnover.gift.cache

/** The gift cache's log, on the app's logger. */
internal object RevenueLog {
    val Logger = app.log.LogFacade

    fun i(tag: String, msg: String) = app.log.LogFacade.info(tag, msg)
}
