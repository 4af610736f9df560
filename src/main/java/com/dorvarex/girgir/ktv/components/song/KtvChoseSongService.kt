package com.dorvarex.girgir.ktv.components.song

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.components.player.IKtvPlayerComponent
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService
import ktvsong.SongInfo

/** The room's chosen songs, in order (the first is sung now), and whether today's free pick is still open. */
class KtvChoseSongService : AbsKtvComponentService() {
    var songs: List<SongInfo> = emptyList()
        private set

    var isFreeChanceAvailable = false
        private set

    override fun getTag() = "KtvChoseSongService"

    fun firstSong(): SongInfo? = songs.firstOrNull()

    /** Takes the server's list; the player picks up its first song. */
    fun update(list: List<SongInfo>, freeChance: Boolean) {
        songs = list
        isFreeChanceAvailable = freeChance
        KtvModule.getComponentManager().findLoadedComponent(IKtvPlayerComponent::class.java) { it.recoverSong() }
    }

    /** Each room asks the server for its chosen songs. */
    override fun onCreate(owner: LifecycleOwner) {
        ChoseSongRepository.fetchSongs {}
    }

    override fun onDestroy(owner: LifecycleOwner) {
        songs = emptyList()
    }
}
