package logging

import app.log.LogFacade

// Top-level forms of the app's logger; each goes to app.log.LogFacade.

fun logi(tag: String, msg: String) = LogFacade.info(tag, msg)

fun errorMessage(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)

fun errorWithCause(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
