package com.duowan.voice.commoncomponent.music

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import auth.UserSession
import com.duowan.voice.room.operate.RoomConsole

/**
 * The KTV room's song state shared by the room's components (activity scope): who sings now and
 * whether it is this user's round. Leaving a mic in a KTV room goes through here so the singer's
 * song is dropped with the link.
 */
class MusicDataSource : ViewModel() {
    private val singerUid = MutableLiveData<Long>()

    /** True while this user is the one singing. */
    val isSelfMusicRoundData = MutableLiveData(false)

    fun currentSingerUid(): LiveData<Long> = singerUid

    /** The KTV player's current song is sung by [uid] (0: nobody sings). */
    fun setCurrentSinger(uid: Long) {
        singerUid.value = uid
        isSelfMusicRoundData.value = uid != 0L && uid == UserSession.getUid()
    }

    private fun dropSongOf(uid: Long) {
        if (singerUid.value == uid) setCurrentSinger(0L)
    }

    /** The room owner takes user uid off the mic; the user's song goes with it. */
    fun drivingCloseLink(uid: Long) {
        dropSongOf(uid)
        RoomConsole.closeLink(uid)
    }

    /** Kicks go ahead; a kicked singer's song is dropped first. */
    fun twiceKickUser(uid: Long, block: (Boolean) -> Unit) {
        dropSongOf(uid)
        block(true)
    }

    /** This user is about to leave the mic: their song is cancelled first, then [block] hears it went. */
    fun downMicrophoneCancelSong(block: (Boolean) -> Unit) {
        dropSongOf(UserSession.getUid())
        block(true)
    }

    /** This user leaves the mic and the room, cancelling the song they had. */
    fun closeRoomLinCancelSong() {
        val uid = UserSession.getUid()
        dropSongOf(uid)
        RoomConsole.closeLink(uid, true)
    }
}
