package com.dorvarex.girgir.blinddate

/**
 * Constants of the blind-date rooms: the broadcast group types rooms are subscribed under, on the
 * test and the production servers.
 */
object RoomConstant {
    const val broadcast_group_type_test = 2L
    const val broadcast_group_type_prod = 1L
}
