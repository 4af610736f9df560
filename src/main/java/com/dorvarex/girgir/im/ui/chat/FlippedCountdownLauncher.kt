/*
 * Starts the countdown collector in a withContext scope on Dispatchers.Default, so run returns
 * only after that launched countdown ends or is cancelled.
 */
package com.dorvarex.girgir.im.ui.chat

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FlippedCountdownLauncher(
    private val fragment: ChatFragment,
    private val validTime: Ref.LongRef,
) {
    suspend fun run() {
        withContext(Dispatchers.Default) {
            FlippedCountdownCollector(fragment, validTime).collect(this)
        }
    }
}
