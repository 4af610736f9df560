package com.dorvarex.girgir.music.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.model.SongDetail
import com.girgir.proto.nano.RoomPlayCenter
import tv.athena.core.axis.Axis

/** The song search page: one page of the library's songs for a key word, and loving a song. */
class SongSearchViewModel : ViewModel() {

    fun search(keyWord: String, page: Int): LiveData<List<RoomPlayCenter.RoomMusicInfo>> = liveData {
        emit(Axis.getService(ISongListApi::class.java)?.getSearchSongList(keyWord, page) ?: emptyList())
    }

    /** The server's answer; a failed request answers code -1. */
    fun addOrCancelMyLoveMusic(song: SongDetail): LiveData<RoomPlayCenter.AddOrCancelMyLoveMusicResp> = liveData {
        emit(Axis.getService(ISongListApi::class.java)?.collectMusic(song)
            ?: RoomPlayCenter.AddOrCancelMyLoveMusicResp().also { it.code = -1 })
    }
}
