package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** IM 通道打开（isOpen）或关闭 */
data class IMOpenStatusEvent(val isOpen: Boolean) : SlyMessage
