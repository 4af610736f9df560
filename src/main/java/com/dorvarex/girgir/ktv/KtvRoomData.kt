package com.dorvarex.girgir.ktv

/** The room a KTV session runs in, as the room hands it to the KTV module: its id, its proxy and its media player. */
open class KtvRoomData(
    @JvmField val roomId: Long,
    @JvmField val roomProxy: IKtvRoomProxy?,
    @JvmField val mediaPlayer: IMediaPlayerProxy?
) {
    fun getRoomProxy(): IKtvRoomProxy? = roomProxy

    fun getMediaPlayer(): IMediaPlayerProxy? = mediaPlayer
}
