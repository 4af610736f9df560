package song

/** Another name of the KTV room's chosen song. */
typealias SongInfo = ktvsong.SongInfo
