package com.dorvarex.girgir.im.ui.chat

/** Answers a sweet kiss: opens the sweet kiss dialog for the target. */
class SweetKissCallback(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        SweetKissAction(fragment).invoke()
    }
}
