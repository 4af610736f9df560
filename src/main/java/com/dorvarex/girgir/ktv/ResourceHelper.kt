package com.dorvarex.girgir.ktv

/** The track the KTV player hands to the room's media player: the licensed song's URI. */
class ResourceHelper(val musicId: String, val uri: String)
