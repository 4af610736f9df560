/*
 * Carries a family box message's display flags and rich texts for each side. convert2Msg copies
 * all four fields one to one into a new protobuf SpfImcustom.FamilyGroupBox.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 家族宝箱消息：发送方与接收方各自的展示开关和富文本
 */
data class FamilyGroupBox(
    var boxShowSend: Boolean = false,
    var boxShowReceive: Boolean = false,
    var boxRichTextContentSend: String = "",
    var boxRichTextContentReceive: String = ""
) : Serializable {
    fun convert2Msg(): SpfImcustom.FamilyGroupBox {
        val pb = SpfImcustom.FamilyGroupBox()
        pb.boxShowSend = boxShowSend
        pb.boxShowReceive = boxShowReceive
        pb.boxRichTextContentSend = boxRichTextContentSend
        pb.boxRichTextContentReceive = boxRichTextContentReceive
        return pb
    }
}
