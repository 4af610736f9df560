/*
 * Default logging goes to Android's Log, passing any throwable on; assign logger to send queue
 * logs elsewhere.
 */
package util

import android.util.Log
import com.norvino.queue.log.IQueueLog

/** Holds the dialog queue's logger. */
object ResourceHelper {
    val instance: ResourceHelper get() = this

    var logger: IQueueLog = object : IQueueLog {
        override fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        override fun e(tag: String, msg: String, e: Throwable?) {
            Log.e(tag, msg, e)
        }
    }
}
