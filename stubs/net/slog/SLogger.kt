// Stand-in for the slog logging API (net.slog), which no registry serves: the members its callers use.
package net.slog

interface SLogger {
    fun debug(msg: String)
    fun info(msg: String)
    fun warn(msg: String)
    fun error(msg: String)
    fun error(msg: String, t: Throwable?)
}
