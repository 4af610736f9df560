package com.dorvarex.girgir.im.ui.chat

/** Opens the game box of the chat. */
class MoreGameAction(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        fragment.showGiftBar("5")
    }
}
