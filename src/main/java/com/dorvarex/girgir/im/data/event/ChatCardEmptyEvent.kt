package com.dorvarex.girgir.im.data.event

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.NoChatCardToastBean
import tv.athena.core.sly.SlyMessage

/**
 * 因没有聊天卡发送失败的消息：content 为提示文案，bean 为去购买的提示
 */
class ChatCardEmptyEvent(val msg: Msg, val content: String?, val bean: NoChatCardToastBean) : SlyMessage
