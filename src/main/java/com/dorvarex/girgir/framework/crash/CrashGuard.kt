package com.dorvarex.girgir.framework.crash

import app.crash.TryCatchUtils

/**
 * Runs blocks whose exceptions must not crash the app: they are reported (through
 * [TryCatchUtils]) and then [onError] gets them.
 */
object CrashGuard {

    @JvmStatic
    val instance: CrashGuard
        get() = this

    @JvmStatic
    @JvmOverloads
    fun tryCatch(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = TryCatchUtils.tryCatch(block, onError)

    @JvmStatic
    @JvmOverloads
    fun safeRun(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryCatch(block, onError)

    @JvmStatic
    @JvmOverloads
    fun runSafely(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryCatch(block, onError)

    @JvmStatic
    @JvmOverloads
    fun guard(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryCatch(block, onError)

    /** The one-lambda form: [block] runs guarded, with no error callback. */
    @JvmStatic
    @JvmName("guardBlock")
    fun guard(block: () -> Unit) = tryCatch(block)

    /** The block's result, or null when it throws. */
    @JvmStatic
    fun <T> tryOrNull(block: () -> T): T? {
        var result: T? = null
        tryCatch({ result = block() })
        return result
    }
}

typealias CrashHandler = CrashGuard

typealias CrashProtector = CrashGuard

typealias CrashReporter = CrashGuard

typealias TryCatchUtils = CrashGuard
