package com.dorvarex.girgir.im.ui.chat

import app.log.LogFacade
import kotlinx.coroutines.flow.FlowCollector

/** Runs from onStart of the flipped chat's countdown flow, before its first tick: logs the start. */
internal class FlippedCountdownStart(
    private val fragment: ChatFragment,
) : suspend (FlowCollector<Long>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Long>) {
        LogFacade.info(fragment.logTag, "flippedChatCountDownJob started.")
    }
}
