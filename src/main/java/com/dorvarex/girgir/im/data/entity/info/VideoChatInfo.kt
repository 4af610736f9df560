/*
 * Converts a call conclusion message both ways between this object and MediaChatConclusionMsg,
 * field for field. On the protobuf side, conclusionType is named conclusionTypeType.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 音视频通话结束的结论消息；mediaChatType 0 音频、1 视频
 */
data class VideoChatInfo(
    var conclusionType: Int = 0,
    var text: String = "",
    var mediaChatType: Int = 0
) : Serializable {
    /**
     * A null pb returns this unchanged; a null text is stored as empty.
     */
    fun convertFromPb(pb: SpfImcustom.MediaChatConclusionMsg?): VideoChatInfo {
        pb ?: return this
        conclusionType = pb.conclusionTypeType
        text = pb.text ?: ""
        mediaChatType = pb.mediaChatType
        return this
    }

    fun covertToMediaChatConclusionMsg(): SpfImcustom.MediaChatConclusionMsg {
        val pb = SpfImcustom.MediaChatConclusionMsg()
        pb.conclusionTypeType = conclusionType
        pb.text = text
        pb.mediaChatType = mediaChatType
        return pb
    }
}
