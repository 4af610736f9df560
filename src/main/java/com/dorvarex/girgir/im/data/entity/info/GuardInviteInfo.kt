/*
 * Holds a guard invite and converts it both ways. convertFromPb fills this object from loose
 * protobuf fields, and convertToGiftInviteMsg builds a GuardInviteMsg from it. Gifts go through
 * IMGiftInfo's own converters in each direction.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 守护邀请
 */
data class GuardInviteInfo(
    var inviteDay: Int = 0,
    var enableNew: Boolean = false,
    var type: Int = 0,
    var levelName: String = "",
    var levelDesc: String = "",
    var leftDay: Int = 0,
    var sender: Long = 0L,
    var privilegeImage: String = "",
    var guardGiftList: List<IMGiftInfo> = emptyList(),
    var inviteGift: IMGiftInfo? = null
) : Serializable {

    /**
     * Overwrites every field in place and returns this. Null strings become empty, a null gift
     * array becomes an empty list, and a null invite gift clears inviteGift.
     */
    fun convertFromPb(
        inviteDay: Int,
        enableNew: Boolean,
        type: Int,
        levelName: String?,
        levelDesc: String?,
        leftDay: Int,
        sender: Long,
        privilegeImage: String?,
        guardGiftList: Array<SpfImcustom.GiftInfo>?,
        inviteGiftInfo: SpfImcustom.GiftInfo?
    ): GuardInviteInfo {
        this.inviteDay = inviteDay
        this.enableNew = enableNew
        this.type = type
        this.levelName = levelName ?: ""
        this.levelDesc = levelDesc ?: ""
        this.leftDay = leftDay
        this.sender = sender
        this.privilegeImage = privilegeImage ?: ""
        this.guardGiftList = guardGiftList?.map { IMGiftInfo().convertFromPb(it) } ?: emptyList()
        this.inviteGift = inviteGiftInfo?.let { IMGiftInfo().convertFromPb(it) }
        return this
    }

    fun convertToGiftInviteMsg(): SpfImcustom.GuardInviteMsg {
        val pb = SpfImcustom.GuardInviteMsg()
        pb.inviteDay = inviteDay
        pb.enableNew = enableNew
        pb.type = type
        pb.levelName = levelName
        pb.levelDesc = levelDesc
        pb.leftDay = leftDay
        pb.sender = sender
        pb.privilegeImage = privilegeImage
        pb.guardGiftList = guardGiftList.map { it.convertToPb() }.toTypedArray()
        // The invite gift is set only when present, so a null one leaves the protobuf field at its
        // default.
        inviteGift?.let { pb.inviteGiftInfo = it.convertToPb() }
        return pb
    }
}
