/*
 * Maps several spellings onto four LogFacade calls: info, log and i go to info; debug and d go to
 * debug; warn and w go to warn; error, e and logThrowable go to errorMessage or errorWithCause.
 * @JvmStatic lets Java call each as a static method.
 */
package tv.athena.klog.api

import app.log.LogFacade

/** Another name of the app's logger: every call goes to [LogFacade]. */
object Logger {
    @JvmStatic fun info(tag: String, msg: String) = LogFacade.info(tag, msg)
    /**
     * The * spreads the arguments back into LogFacade's vararg, so they arrive as separate values
     * and not as one array.
     */
    @JvmStatic fun info(tag: String, format: String, vararg args: Any) = LogFacade.info(tag, format, *args)
    @JvmStatic fun debug(tag: String, msg: String) = LogFacade.debug(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = LogFacade.warn(tag, msg)
    @JvmStatic fun error(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)
    /**
     * With a cause, errors go to errorWithCause; without one, they go to errorMessage.
     */
    @JvmStatic fun error(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
    @JvmStatic fun log(tag: String, msg: String) = LogFacade.info(tag, msg)
    @JvmStatic fun logThrowable(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
    @JvmStatic fun i(tag: String, format: String, vararg args: Any) = LogFacade.info(tag, format, *args)
    @JvmStatic fun d(tag: String, format: String, vararg args: Any) = LogFacade.debug(tag, format, *args)
    @JvmStatic fun w(tag: String, format: String, vararg args: Any) = LogFacade.warn(tag, format, *args)
    @JvmStatic fun e(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)
    @JvmStatic fun e(tag: String, msg: String, cause: Throwable?) = LogFacade.errorWithCause(tag, msg, cause)
}
