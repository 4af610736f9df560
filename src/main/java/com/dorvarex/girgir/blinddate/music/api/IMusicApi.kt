/*
 * Declares opening the music screen from an Activity, a mutable local music list with a size
 * check, and room join and quit hooks.
 */
package com.dorvarex.girgir.blinddate.music.api

import android.app.Activity
import com.dorvarex.girgir.blinddate.music.data.MusicInfo

interface IMusicApi {
    fun toMusic(activity: Activity)
    val localMusicList:MutableList<MusicInfo>
    fun isLocalSongOverSize(newSize:Int):Boolean
    fun addLocalMusicList(locaList:List<MusicInfo>)
    fun joinRoom()
    fun quitRoom()
}
