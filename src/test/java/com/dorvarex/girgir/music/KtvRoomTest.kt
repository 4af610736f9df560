package com.dorvarex.girgir.music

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

/**
 * A KTV room starts the KTV module with the room as its host: the room's chosen songs come from the
 * server (ktvPlayCenter getChoseSongList), and the first plays through the room's player while the
 * player area shows who sings what.
 */
@RunWith(RobolectricTestRunner::class)
class KtvRoomTest {
    @get:Rule
    val server = ServerData()

    @Test
    fun ktvRoomPlaysTheFirstChosenSongInItsPlayerArea() {
        server.answer("ktvPlayCenter", "getChoseSongList", KtvPlayCenter.GetChoseSongListResp::class.java,
            """{"code": 0, "data": {"licenseUrl": "http://localhost/licence", "licenseKey": "key", "freeChance": true,
               "songs": [{"id": "song-1", "songName": "Song One", "duration": 200, "playToken": "t1", "singerUid": 42,
                          "singerNickname": "Ann"},
                         {"id": "song-2", "songName": "Song Two", "duration": 180, "playToken": "t2", "singerUid": 43,
                          "singerNickname": "Bob"}]}}""")
        ZeusSession.sid = 7001L
        val room = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val area = FrameLayout(room.get()).also { room.get().setContentView(it) }
        val ktv = AxisServices.getService(IKtvService::class.java)!!
        try {
            RoomKtvHost(room.get()).start(area)

            var state: KtvPlayerState? = null
            assertTrue(waitFor {
                ktv.getComponent(IKtvPlayerComponent::class.java) { state = it.ktvPlayerStateLiveData().value }
                state == KtvPlayerState.PLAYING
            })
            assertEquals(7001L, KtvPlayCenter.GetChoseSongListReq.parseFrom(server.received("getChoseSongList").single().data).sid)
            assertTrue(ktv.isMusicPlaying())
            assertEquals("Song One", area.findViewById<TextView>(R.id.ktv_song_name).text.toString())
            assertEquals("Ann", area.findViewById<TextView>(R.id.ktv_singer_name).text.toString())
            assertEquals("已点 2 首", area.findViewById<TextView>(R.id.tv_alreadyChoseNum).text.toString())
        } finally {
            room.pause().stop().destroy()
            ZeusSession.sid = 0L
        }
        // The room's screen ends the module.
        assertFalse(ktv.isMusicPlaying())
    }
}
