package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

/** Opens the add-template flow of the given fragment. */
internal class AddTemplateClickAction1(private val fragment: TopicQuickReplyFragment) : () -> Unit {
    override fun invoke() {
        // The fragment stays strongly referenced for as long as this callback is held.
        fragment.openAddTemplate()
    }
}
