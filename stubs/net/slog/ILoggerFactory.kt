// Stand-in for the slog logging API (net.slog), which no registry serves: the members its callers use.
package net.slog

interface ILoggerFactory {
    fun getLogger(name: String): SLogger
}
