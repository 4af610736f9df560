// Stand-in for the slog logging API (net.slog), which no registry serves: the members its callers use.
package net.slog

abstract class SLogger {
    abstract fun debug(msg: String)
    abstract fun info(msg: String)
    abstract fun warn(msg: String)
    abstract fun error(msg: String)
    abstract fun error(msg: String, t: Throwable?)

    /** Whether debug lines are written; callers read it as a property or call it. */
    abstract fun isDebugEnable(): Boolean
    val isDebugEnable: Boolean
        @JvmName("debugEnabled") get() = isDebugEnable()
}
