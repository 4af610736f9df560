// Stand-in for the slog logging API (net.slog), which no registry serves: the members its callers use.
package net.slog

/** Hands slog the factory that makes its loggers. */
interface SLogBinder {
    val iLoggerFactory: ILoggerFactory
}
