package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.blinddate.music.data.MusicInfo

/** The songs of the user's play list, kept on the device. */
interface IMusicRepositoryApi {
    fun getAllMusic(): List<MusicInfo>
    fun saveMusic(list: List<MusicInfo>)
    fun deleteMusic(musicId: String)
}
