/*
 * Opens Robolectric room screens and checks the KTV module against the getChoseSongList answers
 * that the ServerData rule gives. Each screen hosts the module through RoomKtvHost, with
 * ZeusSession.sid set to that room. playingRoom builds a room and polls the player component until
 * its state reads PLAYING, so an answer must be registered before it is called. Every built screen
 * goes into a list, so the finally block can destroy what is left and reset the sid to 0 whether
 * or not an assertion failed.
 */
package com.dorvarex.girgir.music

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.ktv.IKtvService
import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.R
import com.dorvarex.girgir.ktv.components.player.IKtvPlayerComponent
import com.dorvarex.girgir.waitFor
import com.duowan.voice.room.ktv.RoomKtvHost
import com.duowan.voice.zeus.ZeusSession
import com.findyou.proto.nano.KtvPlayCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * A KTV room starts the KTV module with the room as its host: the room's chosen songs come from the
 * server (ktvPlayCenter getChoseSongList), and the first plays through the room's player while the
 * player area shows who sings what; without an answer the area offers to pick a song.
 */
@RunWith(RobolectricTestRunner::class)
class KtvRoomTest {
    @get:Rule
    val server = ServerData()

    /**
     * Registers a reply for ktvPlayCenter getChoseSongList with code 0, with the given song
     * objects joined by commas into the songs array. The tests register a new reply before each
     * room that must play.
     */
    private fun answerChosenSongs(vararg songs: String) = server.answer("ktvPlayCenter", "getChoseSongList",
        KtvPlayCenter.GetChoseSongListResp::class.java,
        """{"code": 0, "data": {"licenseUrl": "http://localhost/licence", "licenseKey": "key", "freeChance": true,
           "songs": [${songs.joinToString()}]}}""")

    /**
     * Builds one song as JSON text. The playToken is made from the id, so "song-1" gets
     * "t-song-1", and the duration is always 200.
     */
    private fun song(id: String, name: String, singerUid: Long, singer: String) =
        """{"id": "$id", "songName": "$name", "duration": 200, "playToken": "t-$id", "singerUid": $singerUid, "singerNickname": "$singer"}"""

    /** Opens a room's screen, starts its KTV module and waits until the player plays; answers the player area. */
    private fun playingRoom(sid: Long, rooms: MutableList<ActivityController<AppCompatActivity>>): FrameLayout {
        // The sid is set before the host starts, and the tests then parse the sent request to
        // check it carries this same sid.
        ZeusSession.sid = sid
        val room = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { rooms += it }
        val area = FrameLayout(room.get()).also { room.get().setContentView(it) }
        RoomKtvHost(room.get()).start(area)
        var state: KtvPlayerState? = null
        // The state is caught through the getComponent callback. The wait succeeds only once a
        // caught value is PLAYING, and a timeout fails the assertTrue.
        assertTrue(waitFor {
            ktv.getComponent(IKtvPlayerComponent::class.java) { state = it.ktvPlayerStateLiveData().value }
            state == KtvPlayerState.PLAYING
        })
        return area
    }

    /**
     * A getter, so each use looks the service up again instead of holding one across room screens.
     */
    private val ktv get() = AxisServices.getService(IKtvService::class.java)!!

    @Test
    fun ktvRoomPlaysTheFirstChosenSongInItsPlayerArea() {
        answerChosenSongs(song("song-1", "Song One", 42, "Ann"), song("song-2", "Song Two", 43, "Bob"))
        val rooms = ArrayList<ActivityController<AppCompatActivity>>()
        try {
            val area = playingRoom(7001L, rooms)
            // single() also proves that starting one room sent exactly one getChoseSongList
            // request.
            assertEquals(7001L, KtvPlayCenter.GetChoseSongListReq.parseFrom(server.received("getChoseSongList").single().data).sid)
            assertTrue(ktv.isMusicPlaying())
            assertEquals("Song One", area.findViewById<TextView>(R.id.ktv_song_name).text.toString())
            assertEquals("Ann", area.findViewById<TextView>(R.id.ktv_singer_name).text.toString())
            // The count text carries 2, the number of songs in the answer, while the name and
            // singer fields show only the first song.
            assertEquals("已点 2 首", area.findViewById<TextView>(R.id.tv_alreadyChoseNum).text.toString())

            // The room's screen ends the module; the next KTV room (the music licence already set) asks for its own songs.
            rooms.removeAt(0).pause().stop().destroy()
            assertFalse(ktv.isMusicPlaying())
            answerChosenSongs(song("song-3", "Song Three", 44, "Cat"))
            val next = playingRoom(7002L, rooms)
            // last() picks the second room's request, because the first room's request is still in
            // the received list.
            assertEquals(7002L, KtvPlayCenter.GetChoseSongListReq.parseFrom(server.received("getChoseSongList").last().data).sid)
            assertEquals("Song Three", next.findViewById<TextView>(R.id.ktv_song_name).text.toString())
        } finally {
            rooms.forEach { it.pause().stop().destroy() }
            ZeusSession.sid = 0L
        }
    }

    @Test
    fun withoutAnAnswerTheAreaOffersToPickASongAndTheNextRoomAsksAgain() {
        val rooms = ArrayList<ActivityController<AppCompatActivity>>()
        try {
            ZeusSession.sid = 7003L
            val room = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { rooms += it }
            val area = FrameLayout(room.get()).also { room.get().setContentView(it) }
            RoomKtvHost(room.get()).start(area)
            // No answer is registered in this test. It waits until the one request has been seen,
            // then asserts that nothing plays and that the order-song button is visible.
            server.awaitRequests(1)

            assertFalse(ktv.isMusicPlaying())
            assertEquals(View.VISIBLE, area.findViewById<View>(R.id.ktv_order_song_btn).visibility)
            rooms.removeAt(0).pause().stop().destroy()

            answerChosenSongs(song("song-4", "Song Four", 45, "Dan"))
            // A later room that gets an answer still plays, so the earlier unanswered room did not
            // stop the module from asking again.
            assertEquals("Song Four", playingRoom(7004L, rooms).findViewById<TextView>(R.id.ktv_song_name).text.toString())
        } finally {
            rooms.forEach { it.pause().stop().destroy() }
            ZeusSession.sid = 0L
        }
    }
}
