package log

import app.log.LogFacade

// Top-level forms of the app's logger; each goes to app.log.LogFacade.

fun info(tag: String, msg: String) = LogFacade.info(tag, msg)

/** Logs [msg] under this string as tag. */
fun String.logI(msg: String) = LogFacade.info(this, msg)
