/*
 * Contract for song list data: suspend calls fetch paged, hot and search lists and add or remove
 * favourites, while plain calls manage the local song list, the play mode and the cached list used
 * to pick the next song.
 */
package com.dorvarex.girgir.music.api

import com.duowan.makefriends.music.data.MusicPlayMod
import com.girgir.proto.nano.RoomPlayCenter
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.framework.kt.ValuePair
import com.dorvarex.girgir.music.model.SongDetail
import com.dorvarex.girgir.music.model.SongInfo

interface ISongListApi {
    /**
     * A null result lets callers tell no list apart from an empty one.
     */
    suspend fun getSongList(): List<SongInfo>?

    suspend fun getSongListAtPage(pageNum: Int): ValuePair<Int, List<SongInfo>>

    /**
     * Collecting and uncollecting both return the same response type, which may be null.
     */
    suspend fun collectMusic(songInfo: SongDetail): RoomPlayCenter.AddOrCancelMyLoveMusicResp?
    suspend fun unCollectMusic(songInfo: SongDetail): RoomPlayCenter.AddOrCancelMyLoveMusicResp?

    suspend fun getHotSongList(keyWord: String, pageNum: Int): List<RoomPlayCenter.RoomMusicInfo>

    /**
     * Search results share the RoomMusicInfo type with hot songs, so one row binder can show both.
     */
    suspend fun getSearchSongList(keyWord: String, pageNum: Int): List<RoomPlayCenter.RoomMusicInfo>
    fun getLocalMusicSize(): Int
    fun getLocalSongList(): List<MusicInfo>
    fun addLocalMusic(songList: List<SongDetail>)
    fun deleteSong(songId: String)
    fun updatePlayMod(mod: MusicPlayMod)
    fun getCurrentPlayMod(): MusicPlayMod
    /**
     * Returns without suspending, so callers can read it on the main thread.
     */
    fun getSongListCache(): List<SongInfo>

    /**
     * 获取下一首歌
     */
    fun getNext(currentSongId: String): SongInfo?

    /**
     * 当前歌曲是为上传者移除的
     */
    fun isRemoveByUploader(songId: String): Boolean
}
