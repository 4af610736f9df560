package com.dorvarex.girgir.ktv.components.song

/** The KTV component of the song picking: the room's chosen songs. */
interface IKtvChoseSongComponent {
    fun chosenSongs(): List<ktvsong.SongInfo>
}
