// Stand-in for the slog logging API (net.slog), which no registry serves: the members its callers use.
package net.slog

object SLogManager {
    @Volatile
    internal var binder: SLogBinder? = null

    @JvmStatic
    fun setBinder(binder: SLogBinder) {
        this.binder = binder
    }
}
