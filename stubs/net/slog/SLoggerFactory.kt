// Stand-in for the slog logging API (net.slog), which no registry serves: the members its callers use.
package net.slog

/**
 * Loggers come from the bound factory; one asked for before a binder is set forwards to the
 * factory bound by the time it logs, and drops the line while none is.
 */
object SLoggerFactory {
    @JvmStatic
    fun getLogger(name: String): SLogger = object : SLogger() {
        private fun target() = SLogManager.binder?.iLoggerFactory?.getLogger(name)
        override fun debug(msg: String) { target()?.debug(msg) }
        override fun info(msg: String) { target()?.info(msg) }
        override fun warn(msg: String) { target()?.warn(msg) }
        override fun error(msg: String) { target()?.error(msg) }
        override fun error(msg: String, t: Throwable?) { target()?.error(msg, t) }
        override fun isDebugEnable() = target()?.isDebugEnable() ?: false
    }
}
