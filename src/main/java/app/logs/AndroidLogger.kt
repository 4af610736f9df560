/*
 * Implements the update library's logger by writing only errors to Logcat, while debug, info,
 * verbose and warning calls are dropped. The throwable-only error form logs an empty message.
 */
package app.logs

import android.util.Log
import com.duowan.appupdatelib.logs.ILogger

internal class AndroidLogger : ILogger {
    override fun e(tag: String, msg: String?) {
        Log.e(tag, msg)
    }

    override fun e(tag: String, msg: String?, throwable: Throwable) {
        Log.e(tag, msg, throwable)
    }

    override fun e(tag: String, throwable: Throwable) {
        Log.e(tag, "", throwable)
    }

    override fun d(tag: String, msg: String?) {
    }

    override fun i(tag: String, msg: String?) {
    }

    override fun v(tag: String, msg: String?) {
    }

    override fun w(tag: String, msg: String?) {
    }


}
