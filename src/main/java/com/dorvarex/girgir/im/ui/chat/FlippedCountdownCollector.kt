/*
 * Runs a once-a-minute ticker that counts down the flipped-chat valid time held in a shared
 * Ref.LongRef. It runs the start handler when collection begins, calls tick on each emission, and
 * logs when the flow ends. Because flowOn covers every operator above it, the interval, start,
 * tick and completion steps all run on Dispatchers.IO, and launchIn runs the flow in the given
 * scope.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.util.intervalFlow
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class FlippedCountdownCollector(
    private val fragment: ChatFragment,
    private val validTime: Ref.LongRef,
) {
    fun collect(scope: CoroutineScope) {
        val tick = FlippedCountdownTick(validTime, fragment)
        val completion = FlippedCountdownCompletion(fragment)
        intervalFlow(1L, DurationUnit.MINUTES)
            .onStart(FlippedCountdownStart(fragment))
            .onEach { tick.tick() }
            .onCompletion { completion.onStopped() }
            .flowOn(Dispatchers.IO)
            .launchIn(scope)
    }
}
