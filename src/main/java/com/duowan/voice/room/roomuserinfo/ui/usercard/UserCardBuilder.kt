/*
 * Holds the settings for opening a user card as a mutable data class whose constructor fields all
 * have defaults, so callers set only what differs. The alias properties below store nothing of
 * their own, so equals, copy and toString still cover only the constructor fields.
 */
package com.duowan.voice.room.roomuserinfo.ui.usercard

import com.duowan.voice.videochat.api.ChatParams
import com.girgir.proto.nano.GirgirUser

data class UserCardBuilder(
    var mTargetUid:Long = 0,
    var mHiidoEnterType:String = "0",
    var mUserInfo: GirgirUser.UserInfo? = null,
    var targetUserIsAnchor: Boolean = false,
    var targetUserIsOnMicSeat: Boolean = false,
    var seatPos: Int = -1,
    var liveBizType: Int? = 21,
    var isSameGender: Boolean? = true,
    var isAdmin: Boolean? = false,
    var isSelfAnchor: Boolean? = false,
    var chatParam: ChatParams? = null
) {
    // The names the room's callers use for the fields above.
    var targetUid: Long
        get() = mTargetUid
        set(value) { mTargetUid = value }
    var hiidoEnterType: String
        get() = mHiidoEnterType
        set(value) { mHiidoEnterType = value }
    var userInfo: GirgirUser.UserInfo?
        get() = mUserInfo
        set(value) { mUserInfo = value }
    /**
     * Kotlin already names the setter of isSameGender setSameGender, so this setter takes another
     * JVM name to avoid a clashing signature.
     */
    @set:JvmName("sameGenderValue")
    var sameGender: Boolean?
        get() = isSameGender
        set(value) { isSameGender = value }
    val admin: Boolean? get() = isAdmin
    val selfAnchor: Boolean? get() = isSelfAnchor
}
