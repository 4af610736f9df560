package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** 选中会话列表的第 index 页 */
class SessionPageSelectEvent(val index: Int = 0) : SlyMessage
