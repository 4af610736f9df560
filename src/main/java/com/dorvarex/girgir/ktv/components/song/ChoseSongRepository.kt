package com.dorvarex.girgir.ktv.components.song

import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.base.RequestManager
import com.findyou.proto.nano.KtvPlayCenter
import ktvsong.SingerInfo
import ktvsong.SongInfo

/** Asks the server (ktvPlayCenter getChoseSongList) for the room's chosen songs and the music licence. */
object ChoseSongRepository {
    const val SERVER_NAME = "ktvPlayCenter"
    const val FUNC_CHOSE_SONG_LIST = "getChoseSongList"

    /** The callers waiting for the fetch on its way (null: none on its way). */
    private var waiting: MutableList<(KtvPlayCenter.GetChoseSongListResp?) -> Unit>? = null

    /** The room the fetch on its way was made for. */
    private var waitingSid = 0L

    /**
     * The answer (null when the request failed) goes to [callback] after the chosen-song service took
     * the list; a fetch already on its way answers this caller too.
     */
    fun fetchSongs(callback: (KtvPlayCenter.GetChoseSongListResp?) -> Unit) {
        val roomSid = KtvModule.getRoomConfig()?.getRoomProxy()?.curRoomSid() ?: 0L
        waiting?.takeIf { waitingSid == roomSid }?.let {
            it += callback
            return
        }
        val callbacks = mutableListOf(callback).also { waiting = it; waitingSid = roomSid }
        val req = KtvPlayCenter.GetChoseSongListReq().apply {
            sid = roomSid
        }
        RequestManager.request(req, FUNC_CHOSE_SONG_LIST, SERVER_NAME, KtvPlayCenter.GetChoseSongListResp::class.java, { resp ->
            if (waiting === callbacks) waiting = null
            val data = resp?.data
            val curSid = KtvModule.getRoomConfig()?.getRoomProxy()?.curRoomSid() ?: 0L
            if (resp?.code == 0 && data != null && curSid == roomSid) {
                KtvModule.getChoseSongService()?.update(data.songs.map { toSongInfo(it) }, data.freeChance)
            }
            callbacks.forEach { it(resp) }
        }, followComponentLifecycle = false)
    }

    fun toSongInfo(song: KtvPlayCenter.KtvSong) = SongInfo(song.id, song.songName, song.duration, song.playToken,
        song.lyricsUrl, SingerInfo(song.singerUid, song.singerNickname, song.singerAvatar))
}
