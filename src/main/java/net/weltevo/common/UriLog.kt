package net.weltevo.common

import app.log.LogFacade

/** The router's log: lines go to the app's logger under "GoUri". */
object UriLog {
    interface Logger {
        fun log(msg: String)
    }

    var logger: Logger = object : Logger {
        override fun log(msg: String) = LogFacade.debug("GoUri", msg)
    }
}
