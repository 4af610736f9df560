package tv.athena.live.utils

import app.log.LogFacade

/** The live SDK's name of the app's logger: every call goes to [LogFacade]. */
object ALog {
    @JvmStatic fun i(tag: String, format: String, vararg args: Any) = LogFacade.info(tag, format, *args)
    @JvmStatic fun d(tag: String, format: String, vararg args: Any) = LogFacade.debug(tag, format, *args)
    @JvmStatic fun w(tag: String, format: String, vararg args: Any) = LogFacade.warn(tag, format, *args)
    @JvmStatic fun e(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)
    @JvmStatic fun e(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
}
