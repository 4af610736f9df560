package tv.athena.live.utils

import app.log.LogFacade

/** The live SDK's name of the app's logger: every call goes to [LogFacade]. */
object ALog {
    @JvmStatic fun i(tag: String, msg: String) = LogFacade.info(tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = LogFacade.debug(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = LogFacade.warn(tag, msg)
    @JvmStatic fun e(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)
    @JvmStatic fun e(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
}
