/*
 * Holds the settings for one audio or video chat with a target user, with flags derived from
 * playType and chatType. sid, from, chatType, camera choice, head URL and playType can still be
 * changed after construction.
 */
package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.framework.util.DontProguardClass
import com.duowan.voice.videochat.api.VideoChatFrom

import java.io.Serializable

@DontProguardClass
data class ChatParams(
        val isCall: Boolean,
        val targetUid: Long,
        var sid: Long,
        val autoAnswer: Boolean = false,
        var from: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM,
        var chatType: ChatType = ChatType.AUDIO,
        var mFrontCamera: Boolean = true,//默认前置摄像头
        var targetUserHeadUrl: String = "",
        var playType: Int? = 0) : Serializable {

        /**
         * True only when playType is exactly 1, so a null playType or the default 0 gives false.
         */
        val isFaceMaskPlay: Boolean
                get() = playType != null && playType == 1

        /**
         * If chatType is neither AUDIO nor VIDEO, both this flag and isVideoType are false.
         */
        val isAudioType: Boolean
                get() = chatType == ChatType.AUDIO

        val isVideoType: Boolean
                get() = chatType == ChatType.VIDEO

        override fun toString(): String {
                return "ChatParams(isCall=$isCall, targetUid=$targetUid, sid=$sid, autoAnswer=$autoAnswer, from=$from, chatType=$chatType, mFrontCamera=$mFrontCamera, targetUserHeadUrl='$targetUserHeadUrl', playType=$playType)"
        }

}
