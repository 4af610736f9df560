package tv.athena.klog.api

import app.log.LogFacade

/** The app's logger under the masked name its callers use: every call goes to [LogFacade]. */
object u60aa {
    fun 誊(tag: String, msg: String) = LogFacade.info(tag, msg)
    fun 䡡(tag: String, msg: String) = LogFacade.debug(tag, msg)
    fun 嚀(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
}
