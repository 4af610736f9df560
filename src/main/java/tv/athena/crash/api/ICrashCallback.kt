package tv.athena.crash.api

/** Hooks around a crash report: before it is written, when it is written, after it is written. */
interface ICrashCallback {
    fun preCrashCallback(isNativeCrash: Boolean, crashInfo: String?, processName: String?, threadName: String?)

    fun crashCallback(crashInfo: String?, isNativeCrash: Boolean, name: String?, t: String?, e: String?)

    fun afterCrashCallback(crashInfo: String?, isNativeCrash: Boolean, processName: String?, threadName: String?, e: String?)
}
