package com.dorvarex.girgir.im.ui.chat

/** Opens the page a notice row points at. */
class OpenRouterCallback(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        fragment.showGiftBar("4")
    }
}
