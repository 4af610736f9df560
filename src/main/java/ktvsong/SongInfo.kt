package ktvsong

/** A singer of the KTV room. */
data class SingerInfo(val uid: Long, val nickname: String, val avatar: String)

/** A song chosen in the KTV room: the licensed track ([id], [playToken]), its lyrics and who sings it; [duration] in seconds. */
data class SongInfo(
    val id: String,
    val songName: String,
    val duration: Long,
    val playToken: String,
    val lyricsUrl: String,
    val singer: SingerInfo
) {
    val singerInfo: SingerInfo get() = singer
}
