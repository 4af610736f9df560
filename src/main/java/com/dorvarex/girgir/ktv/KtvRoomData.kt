package com.dorvarex.girgir.ktv

/** The room a KTV session runs in, as the room hands it to the KTV module. */
open class KtvRoomData
