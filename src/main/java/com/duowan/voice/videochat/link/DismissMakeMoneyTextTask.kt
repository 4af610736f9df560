/*
 * The chat view is looked up only after the wait, so if it is null at that moment, nothing is
 * hidden.
 */
package com.duowan.voice.videochat.link

import kotlinx.coroutines.delay

/**
 * 5秒之后, 隐藏赚钱提示
 */
internal class DismissMakeMoneyTextTask(
    private val component: LinkComponent
) {
    suspend fun run() {
        delay(5000L)
        LinkComponent.getChatView(component)?.dismissMakeMoneyText()
    }
}
