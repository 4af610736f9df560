/*
 * Sends every ILog call to android.util.Log at the matching level, in three forms: a format with
 * args, a plain message, and a message built by a block.
 */
package app.log

import android.util.Log
import tv.athena.klog.api.ILog

/**
 * The [ILog] that writes to android.util.Log. [install] makes it LogFacade's logger; the
 * Application calls it first thing, so every log name (they all lead to LogFacade) writes.
 */
object LogcatLog : ILog {
    @JvmStatic
    fun install() {
        LogFacade.logger = this
    }

    /**
     * Returns the format unchanged when there are no args, so a lone percent sign is not parsed.
     * It also returns it unchanged when String.format throws on a bad specifier or mismatched
     * args, so formatting never makes a log call throw.
     */
    private fun fmt(format: String, args: Array<out Any>): String =
        if (args.isEmpty()) format else try { String.format(format, *args) } catch (e: Exception) { format }

    override fun v(tag: String, format: String, vararg args: Any) { Log.v(tag, fmt(format, args)) }
    override fun d(tag: String, format: String, vararg args: Any) { Log.d(tag, fmt(format, args)) }
    override fun i(tag: String, format: String, vararg args: Any) { Log.i(tag, fmt(format, args)) }
    override fun w(tag: String, format: String, vararg args: Any) { Log.w(tag, fmt(format, args)) }
    /**
     * The cause goes to Log.e, which appends its stack trace.
     */
    override fun e(tag: String, format: String, cause: Throwable?, vararg args: Any) { Log.e(tag, fmt(format, args), cause) }

    override fun v(tag: String, msg: String) { Log.v(tag, msg) }
    override fun d(tag: String, msg: String) { Log.d(tag, msg) }
    override fun i(tag: String, msg: String) { Log.i(tag, msg) }
    override fun w(tag: String, msg: String) { Log.w(tag, msg) }
    override fun e(tag: String, msg: String) { Log.e(tag, msg) }

    /**
     * The block runs on every call, whatever level Logcat is set to show, and its toString()
     * becomes the message.
     */
    override fun v(tag: String, block: () -> Any) { Log.v(tag, block().toString()) }
    override fun d(tag: String, block: () -> Any) { Log.d(tag, block().toString()) }
    override fun i(tag: String, block: () -> Any) { Log.i(tag, block().toString()) }
    override fun w(tag: String, block: () -> Any) { Log.w(tag, block().toString()) }
    override fun e(tag: String, block: () -> Any, t: Throwable?) { Log.e(tag, block().toString(), t) }
}
