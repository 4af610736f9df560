/*
 * Gives Java and Kotlin callers static logging methods under many names, each forwarding one to
 * one to app.log.LogFacade, imported as Facade. The companion is itself named LogFacade, so the
 * alias keeps calls inside it from resolving to the companion itself.
 */
package log

import app.log.LogFacade as Facade

/** Another name of the app's logger: every call goes to app.log.LogFacade. */
class LogUtil {
    companion object LogFacade {
        @JvmStatic fun info(tag: String, msg: String) = Facade.info(tag, msg)
        /**
         * The args array is spread back out, so Facade receives the values as separate varargs and
         * not as one array argument.
         */
        @JvmStatic fun info(tag: String, format: String, vararg args: Any) = Facade.info(tag, format, *args)
        @JvmStatic fun infoFormat(tag: String, format: String, vararg args: Any) = Facade.info(tag, format, *args)
        @JvmStatic fun debug(tag: String, msg: String) = Facade.debug(tag, msg)
        @JvmStatic fun verbose(tag: String, msg: String) = Facade.verbose(tag, msg)
        @JvmStatic fun warn(tag: String, msg: String) = Facade.warn(tag, msg)
        /**
         * Without a cause, error, e and errorMessage reach errorMessage; with a nullable cause,
         * they, errorWithCause and logWithCause reach errorWithCause.
         */
        @JvmStatic fun error(tag: String, msg: String) = Facade.errorMessage(tag, msg)
        @JvmStatic fun error(tag: String, msg: String, cause: Throwable?) = Facade.errorWithCause(tag, msg, cause)
        @JvmStatic fun errorMessage(tag: String, msg: String) = Facade.errorMessage(tag, msg)
        @JvmStatic fun errorWithCause(tag: String, msg: String, cause: Throwable?) = Facade.errorWithCause(tag, msg, cause)
        @JvmStatic fun logWithCause(tag: String, msg: String, cause: Throwable?) = Facade.errorWithCause(tag, msg, cause)
        /**
         * With no args, i(tag, "done") still takes Facade's format overload, not the plain
         * info(tag, msg).
         */
        @JvmStatic fun i(tag: String, format: String, vararg args: Any) = Facade.info(tag, format, *args)
        @JvmStatic fun d(tag: String, format: String, vararg args: Any) = Facade.debug(tag, format, *args)
        @JvmStatic fun w(tag: String, format: String, vararg args: Any) = Facade.warn(tag, format, *args)
        @JvmStatic fun e(tag: String, msg: String) = Facade.errorMessage(tag, msg)
        @JvmStatic fun e(tag: String, msg: String, cause: Throwable?) = Facade.errorWithCause(tag, msg, cause)
        @JvmStatic fun logi(tag: String, msg: String) = Facade.info(tag, msg)
        @JvmStatic fun logd(tag: String, msg: String) = Facade.debug(tag, msg)
        @JvmStatic fun logInfo(tag: String, msg: String) = Facade.info(tag, msg)
    }
}
