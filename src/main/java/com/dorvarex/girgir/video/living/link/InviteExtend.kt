/*
 * Holds extra invite data: source type, play type and origin, with from defaulting to the value of
 * VideoChatFrom.INVITE_FROM_IM.
 */
package com.dorvarex.girgir.video.living.link

import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class InviteExtend(
    var inviteSource: Int, // 1:邀请 2:发起者同意邀请
    var playType: Int = 0, // 用于人气值的对局状态
    var from: Int = VideoChatFrom.INVITE_FROM_IM.value // 来源
){
    companion object {
        // 邀请来源：1:邀请 2:发起者同意邀请
        const val INVITE_SOURCE_TYPE_INVITE = 1
        const val INVITE_SOURCE_TYPE_ACCEPT = 2
    }
}
