/*
 * Forwards log calls to LogConfig.logger only while LogConfig.enabled is true. Calls are silently
 * dropped when logging is disabled or the logger is null. Both fields are read on every call, so
 * changing them takes effect at once. With the default AndroidLogger, only the error variants
 * reach android.util.Log.
 */
package app.log2

object LogWrapper2 {

    fun debug(tag: String, msg: String) {
        if (!LogConfig.enabled) {
            return
        }
        LogConfig.logger?.debug(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (!LogConfig.enabled) {
            return
        }
        LogConfig.logger?.info(tag, msg)
    }

    fun errorWithThrowable(tag: String, msg: String, throwable: Throwable) {
        if (!LogConfig.enabled) {
            return
        }
        LogConfig.logger?.error(tag, msg, throwable)
    }

    fun error(tag: String, msg: String) {
        if (!LogConfig.enabled) {
            return
        }
        LogConfig.logger?.error(tag, msg, null)
    }

    fun errorWithException(tag: String, throwable: Throwable) {
        if (!LogConfig.enabled) {
            return
        }
        // The throwable's message can be null, and the logger's error method accepts a null msg.
        LogConfig.logger?.error(tag, throwable.message, throwable)
    }

    fun warn(tag: String, msg: String) {
        if (!LogConfig.enabled) {
            return
        }
        LogConfig.logger?.warn(tag, msg)

    }
}
