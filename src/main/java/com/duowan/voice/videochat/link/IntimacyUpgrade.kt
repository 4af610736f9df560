package com.duowan.voice.videochat.link

import com.duowan.voice.videochat.link.view.ChatView

/**
 * After a call: the intimacy the call added (upgradeValue) and the new total shown on the call's
 * end view.
 */
internal class IntimacyUpgrade(
    private val component: LinkComponent,
    private val upgradeValue: Long,
    private val nowIntimacyValue: Long
) {
    fun run() {
        (LinkComponent.getChatView(component) as? ChatView)?.showIntimacyIncrease(upgradeValue, nowIntimacyValue)
    }
}
