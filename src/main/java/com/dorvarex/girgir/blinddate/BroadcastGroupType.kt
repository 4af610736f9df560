package com.dorvarex.girgir.blinddate

/** The room broadcast group types by server environment, the names the room's callers use for [RoomConstant]'s. */
object BroadcastGroupType {
    const val product = RoomConstant.broadcast_group_type_prod
    const val test = RoomConstant.broadcast_group_type_test
    const val PROD = RoomConstant.broadcast_group_type_prod
    const val TEST = RoomConstant.broadcast_group_type_test
}
