package com.dorvarex.girgir.service.request

import kotlinx.coroutines.CancellableContinuation

/**
 * Hands a request callback the continuation of a suspended caller while that caller still waits;
 * once it has been resumed or cancelled the holder gives null, so a late answer is dropped.
 */
class ContinuationHolder<T>(private val cont: CancellableContinuation<T>) {
    @get:JvmName("continuationValue")
    val continuation: CancellableContinuation<T>?
        get() = cont.takeIf { it.isActive }

    fun getContinuation(): CancellableContinuation<T>? = continuation
}
