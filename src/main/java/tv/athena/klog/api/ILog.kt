/*
 * Offers each of five levels in three forms: a format string with arguments, a ready message, and
 * a block that yields the message.
 */
package tv.athena.klog.api

/** A log writer: what LogFacade and the other log names pass each line to. */
interface ILog {
    fun v(tag: String, format: String, vararg args: Any)
    fun d(tag: String, format: String, vararg args: Any)
    fun i(tag: String, format: String, vararg args: Any)
    fun w(tag: String, format: String, vararg args: Any)
    /**
     * The error forms that take a cause allow it to be null.
     */
    fun e(tag: String, format: String, cause: Throwable?, vararg args: Any)

    fun v(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String)

    fun v(tag: String, block: () -> Any)
    fun d(tag: String, block: () -> Any)
    fun i(tag: String, block: () -> Any)
    fun w(tag: String, block: () -> Any)
    fun e(tag: String, block: () -> Any, t: Throwable?)
}
