package com.dorvarex.girgir.framework.crash

/**
 * Runs a block so that its exception is reported instead of crashing the app; then [function]
 * gets the exception.
 */
interface ITryCatchCreashService {
    fun tryCatchMethod(catchMetchod: () -> Unit, function: ((e: Throwable) -> Unit)?)
}
