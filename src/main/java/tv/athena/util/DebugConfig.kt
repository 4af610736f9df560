package tv.athena.util

/** Whether this is a debuggable build (the app-context holder reads the manifest flag). */
object DebugConfig {
    val isDebug: Boolean get() = AppContextHolder.isDebuggable
}
