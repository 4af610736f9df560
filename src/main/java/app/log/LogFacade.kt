/*
 * Static logging facade that forwards every call to the optional ILog in logger, so nothing is
 * logged until logger is set, and every call is a silent no-op while it is null. Each level has
 * printf-style, plain-message and lazy-block forms, plus short aliases that delegate to them.
 * @JvmStatic lets Java call them as static methods.
 */
package app.log

import tv.athena.klog.api.ILog

object LogFacade {

    /**
     * Shared by all callers: assigning it redirects every later log call, and setting it back to
     * null silences them.
     */
    var logger: ILog? = null

    @JvmStatic
    fun verbose(tag: String, format: String, vararg args: Any) {
        logger?.v(tag, format, *args)
    }

    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any) {
        logger?.d(tag, format, *args)
    }

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any) {
        logger?.i(tag, format, *args)
    }

    @JvmStatic
    fun warn(tag: String, format: String, vararg args: Any) {
        logger?.w(tag, format, *args)
    }

    @JvmStatic
    fun error(tag: String, format: String, vararg args: Any) {
        // Passes null as the throwable, so this format form logs no cause; use errorWithCause to
        // attach one.
        logger?.e(tag, format, null, *args)
    }

    @JvmStatic
    fun errorWithCause(tag: String, format: String, cause: Throwable?, vararg args: Any) {
        logger?.e(tag, format, cause, *args)
    }

    /**
     * With no extra arguments, Kotlin picks this non-vararg overload over debug(tag, format,
     * vararg args), so the message goes to d(tag, msg) as it is.
     */
    @JvmStatic
    fun debug(tag: String, msg: String) {
        logger?.d(tag, msg)
    }

    @JvmStatic
    fun verbose(tag: String, msg: String) {
        logger?.v(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        logger?.i(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        logger?.w(tag, msg)
    }

    @JvmStatic
    fun errorMessage(tag: String, msg: String) {
        logger?.e(tag, msg)
    }

    /**
     * The block is handed to the logger rather than run here, so it is never invoked when logger
     * is null.
     */
    @JvmStatic
    fun debugLazy(tag: String, block: () -> Any) {
        logger?.d(tag, block)
    }

    @JvmStatic
    fun verboseLazy(tag: String, block: () -> Any) {
        logger?.v(tag, block)
    }

    @JvmStatic
    fun infoLazy(tag: String, block: () -> Any) {
        logger?.i(tag, block)
    }

    @JvmStatic
    fun warnLazy(tag: String, block: () -> Any) {
        logger?.w(tag, block)
    }

    @JvmStatic
    fun errorLazy(tag: String, block: () -> Any, t: Throwable? = null) {
        logger?.e(tag, block, t)
    }

    // The other forms callers use for the same calls.
    @JvmStatic fun v(tag: String, format: String, vararg args: Any) = verbose(tag, format, *args)
    @JvmStatic fun d(tag: String, format: String, vararg args: Any) = debug(tag, format, *args)
    @JvmStatic fun i(tag: String, format: String, vararg args: Any) = info(tag, format, *args)
    @JvmStatic fun w(tag: String, format: String, vararg args: Any) = warn(tag, format, *args)
    /**
     * The two-string e goes to errorMessage and logs no cause, while the three-argument e below
     * attaches the cause.
     */
    @JvmStatic fun e(tag: String, msg: String) = errorMessage(tag, msg)
    @JvmStatic fun e(tag: String, msg: String, cause: Throwable?) = errorWithCause(tag, msg, cause)
    @JvmStatic fun logd(tag: String, msg: String) = debug(tag, msg)
    @JvmStatic fun logi(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun logInfo(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun infoFormat(tag: String, format: String, vararg args: Any) = info(tag, format, *args)
    @JvmStatic fun logWithCause(tag: String, msg: String, cause: Throwable?) = errorWithCause(tag, msg, cause)
    @JvmStatic fun logThrowable(tag: String, msg: String, cause: Throwable?) = errorWithCause(tag, msg, cause)

    /**
     * Where an SDK (the turnover SDK's IRLogDelegate) asks its log lines to go; they already come
     * to this facade, which writes them to the app's log.
     */
    @JvmStatic fun setDelegate(delegate: Any?) {}
}
