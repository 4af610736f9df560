/*
 * Each method hands its arguments straight to one LogFacade call and keeps no state. i, info and
 * log all write info lines. e, error and errorMessage all write error lines. errorWithCause and
 * logThrowable both pass the throwable on, so any of these names can be swapped for the others.
 */
package com.dorvarex.girgir.framework.util

import app.log.LogFacade

/** The framework's log calls; they go to the app's logger, [LogFacade]. */
object Logger {
    /** The logger in use. */
    @JvmStatic
    fun getLogger(): LogFacade = LogFacade

    @JvmStatic
    fun i(tag: String, msg: String) = LogFacade.info(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String) = LogFacade.info(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = LogFacade.info(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) = LogFacade.debug(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)

    @JvmStatic
    fun errorMessage(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)

    @JvmStatic
    fun errorWithCause(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)

    @JvmStatic
    fun logThrowable(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
}
