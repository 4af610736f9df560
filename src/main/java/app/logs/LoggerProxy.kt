/*
 * Forwards every log call to a logger held in the companion, which starts as the one
 * AppContextHolder provides when the companion is first loaded.
 */
package app.logs

import com.duowan.appupdatelib.AppContextHolder
import com.duowan.appupdatelib.logs.ILogger

class LoggerProxy : ILogger {

    companion object {
        val instance = LoggerProxy()

        /** [instance] under the name the library's Java files use. */
        @JvmField
        val INSTANCE = instance
        /**
         * Mutable and shared by all instances, so assigning it redirects the output of every proxy
         * at once.
         */
        var logger = AppContextHolder.instance.logger()
    }


    override fun e(tag: String, msg: String?) {
        logger.e(tag, msg)
    }

    override fun e(tag: String, msg: String?, throwable: Throwable) {
        logger.e(tag, msg, throwable)
    }

    override fun e(tag: String, throwable: Throwable) {
        logger.e(tag, throwable)
    }

    override fun d(tag: String, msg: String?) {
        logger.d(tag, msg)
    }

    override fun i(tag: String, msg: String?) {
        logger.i(tag, msg)
    }

    override fun v(tag: String, msg: String?) {
        logger.v(tag, msg)
    }

    override fun w(tag: String, msg: String?) {
        logger.w(tag, msg)
    }
}
