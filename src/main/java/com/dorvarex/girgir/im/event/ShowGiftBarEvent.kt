package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** 在私聊里打开礼物栏；from 为来源 */
class ShowGiftBarEvent(val from: String, val autoNavigateToGuardTab: Boolean? = null) : SlyMessage
