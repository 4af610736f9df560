package com.dorvarex.girgir.music.provider

import android.app.Activity
import android.content.Intent
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicSource
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.component.MusicRootActivity
import tv.athena.core.axis.Axis

/** The room's music entry: opens the music screen and keeps the local songs of the play list. */
class MusicApiImpl : IMusicApi {

    companion object {
        /** At most this many local songs in the play list. */
        const val MAX_LOCAL_SONGS = 100
    }

    private val repository get() = Axis.getService(IMusicRepositoryApi::class.java)

    override fun toMusic(activity: Activity) {
        activity.startActivity(Intent(activity, MusicRootActivity::class.java))
    }

    /** Read from the database: call off the main thread. */
    override val localMusicList: MutableList<MusicInfo>
        get() = repository?.getAllMusic()?.filter { it.source == MusicSource.LOCAL }?.toMutableList() ?: mutableListOf()

    override fun isLocalSongOverSize(newSize: Int): Boolean = newSize > MAX_LOCAL_SONGS

    override fun addLocalMusicList(locaList: List<MusicInfo>) {
        repository?.saveMusic(locaList.map { it.copy(source = MusicSource.LOCAL) })
    }

    override fun joinRoom() {
        // Nothing to prepare: the player is made when the first song plays.
    }

    override fun quitRoom() {
        Axis.getService(IMusicPlayApi::class.java)?.stopPlayingMusic(true)
    }
}
