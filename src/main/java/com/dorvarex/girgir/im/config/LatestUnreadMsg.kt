package com.dorvarex.girgir.im.config

/**
 * 最近一条未读私聊的发送者
 */
data class LatestUnreadMsg(val uid: Long, val avatarUrl: String?)
