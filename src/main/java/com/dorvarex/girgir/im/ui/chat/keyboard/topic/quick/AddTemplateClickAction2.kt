package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

/** Opens the add-template flow of the given fragment. */
internal class AddTemplateClickAction2(private val fragment: TopicQuickReplyFragment) : () -> Unit {
    override fun invoke() {
        // Same behaviour as AddTemplateClickAction1; both delegate to openAddTemplate.
        fragment.openAddTemplate()
    }
}
