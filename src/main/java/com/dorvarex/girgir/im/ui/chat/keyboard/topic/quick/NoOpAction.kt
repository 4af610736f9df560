package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

/** Callback that does nothing. */
internal object NoOpAction : () -> Unit {
    /**
     * Calling it has no effect and never throws.
     */
    override fun invoke() {
        /* no-op */
    }
}
