package app.log2

import android.util.Log
import com.opensource.svgaplayer.utils.log.ILogger

/**
 * Only error reaches android.util.Log. Verbose, info, debug and warn have empty bodies and drop
 * their input.
 */
class AndroidLogger : ILogger {
    /**
     * verbose
     *
     * @param tag 日志 tag
     * @param msg 日志 msg
     */
    override fun verbose(tag: String, msg: String) {

    }

    /**
     * info
     *
     * @param tag 日志 tag
     * @param msg 日志 msg
     */
    override fun info(tag: String, msg: String) {

    }

    /**
     * debug
     *
     * @param tag 日志 tag
     * @param msg 日志 msg
     */
    override fun debug(tag: String, msg: String) {

    }

    /**
     * warn
     *
     * @param tag 日志 tag
     * @param msg 日志 msg
     */
    override fun warn(tag: String, msg: String) {

    }

    /**
     * error
     *
     * @param tag       日志 tag
     * @param msg       日志 msg
     * @param throwable 日志 throwable
     */
    override fun error(tag: String, msg: String?, throwable: Throwable?) {
        // The message may be null when it comes from LogWrapper2.errorWithException.
        Log.e(tag, msg, throwable)
    }
}
