package com.dorvarex.girgir.im

/**
 * 给老朋友随机发送的一条招呼：语音（content 为音频地址、duration 为时长）或文字
 */
data class OldFriendRandomMsg(
    val isAudio: Boolean,
    val uid: Long,
    val content: String,
    val duration: Int,
    val free: Boolean,
    val msgType: Int,
    val text: String
)
