/*
 * Holds a video call unlock invite's title, content and unlock gift.
 * convertToOneToOneVideoInviteMsg copies these into a new OneToOneVideoInviteMsg, converting the
 * gift through its own convertToPb.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 解锁视频通话邀请
 */
data class UnblockVideoInfo(
    var title: String = "",
    var content: String = "",
    var ungBlockGiftInfo: IMGiftInfo = IMGiftInfo()
) : Serializable {
    fun convertToOneToOneVideoInviteMsg(): SpfImcustom.OneToOneVideoInviteMsg {
        val pb = SpfImcustom.OneToOneVideoInviteMsg()
        pb.title = title
        pb.content = content
        pb.giftInfo = ungBlockGiftInfo.convertToPb()
        return pb
    }
}
