package com.dorvarex.girgir.usercard.ui

import com.girgir.proto.nano.GirgirUser

/**
 * What the room's user card is opened with: the user (their info once loaded), the seat they sit
 * on (-1: none), the room's tag, whether they are the room's anchor and whether gifts may be sent.
 */
data class UserCardBuilder(
    var uid: Long? = null,
    var userInfo: GirgirUser.UserInfo? = null,
    var seatPos: Int = -1,
    var roomTag: String? = null,
    var anchor: Boolean = false,
    var giftEnabled: Boolean = false
)
