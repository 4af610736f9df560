package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** 免费消息条数有变化，输入框提示需刷新 */
class IMQueryFreeMsgNumEvent : SlyMessage
