/*
 * Holds a system tip's plain content and its rich text, and copies both into a RemoteSystemMsg
 * protobuf.
 */
package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 系统提示；richTextContent 为富文本（可为空）
 */
class SystemMsgInfo(var content: String = "", richText: String = "") : Serializable {
    /**
     * richText is only a constructor parameter, so this property keeps its value where it can be
     * read and changed.
     */
    var richTextContent: String = richText

    fun covertToRemoteSystemMsg(): SpfImcustom.RemoteSystemMsg {
        val msg = SpfImcustom.RemoteSystemMsg()
        msg.content = content
        msg.richTextContent = richTextContent
        return msg
    }

    override fun toString(): String {
        return "SystemMsgInfo(content='$content', richTextContent='$richTextContent')"
    }
}
