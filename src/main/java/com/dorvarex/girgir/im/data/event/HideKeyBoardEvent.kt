package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** 收起私聊键盘 */
class HideKeyBoardEvent : SlyMessage
