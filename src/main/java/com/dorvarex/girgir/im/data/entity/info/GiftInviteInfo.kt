/*
 * Wraps the gift of a gift invite. convertToGiftInviteMsg puts that gift's own protobuf form into
 * a new GiftInviteMsg.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

data class GiftInviteInfo(var inviteGift: IMGiftInfo = IMGiftInfo()) : Serializable {
    fun convertToGiftInviteMsg(): SpfImcustom.GiftInviteMsg {
        val pb = SpfImcustom.GiftInviteMsg()
        pb.inviteGiftInfo = inviteGift.convertToPb()
        return pb
    }
}
