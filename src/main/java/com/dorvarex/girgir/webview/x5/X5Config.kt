package com.dorvarex.girgir.webview.x5

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The state of the X5 web engine. The engine is ready only once its core has loaded; until then
 * the system WebView is used and X5 work waits in a queue. This build carries no X5 core, so the
 * engine never reports ready.
 */
object X5Config {

    val readyFlag = AtomicBoolean(false)

    private val pending = ConcurrentLinkedQueue<() -> Unit>()

    fun initialize() {
        if (readyFlag.get()) {
            runPending()
        }
    }

    /** Called when the engine's core has loaded: marks it ready and runs the waiting work. */
    fun onCoreReady() {
        readyFlag.set(true)
        runPending()
    }

    fun runWhenReady(task: () -> Unit) {
        pending.add(task)
        if (readyFlag.get()) {
            runPending()
        }
    }

    private fun runPending() {
        while (true) {
            val task = pending.poll() ?: return
            task.invoke()
        }
    }
}
