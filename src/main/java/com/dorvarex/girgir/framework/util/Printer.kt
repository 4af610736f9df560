package com.dorvarex.girgir.framework.util

import app.log.LogFacade

/** Log lines for failures with their detail; they go to the app's logger, [LogFacade]. */
object Printer {
    @JvmStatic
    fun info(tag: String, msg: String) = LogFacade.info(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)

    @JvmStatic
    fun errorWithDetail(tag: String, msg: String, detail: String?) = LogFacade.errorMessage(tag, "$msg: $detail")

    @JvmStatic
    fun errorWithCause(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
}
