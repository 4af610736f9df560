/*
 * Tests room music with real files written to the Music folder in Robolectric's external storage.
 * The music database is cleared before and after each test. Songs reach the play list in one of
 * two ways: through MusicAddLocalActivity's scan and select-all, or directly through
 * IMusicApi.addLocalMusicList. MusicRootActivity then lists them and drives playback through
 * IMusicPlayApi. Database work runs on a separate thread via offMain, and screen changes are
 * awaited with waitFor. Tear-down stops playback and sets the play mode back to CIRCLE, so one
 * test's mode does not carry into the next.
 */
package com.dorvarex.girgir.music

import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.component.MusicAddLocalActivity
import com.dorvarex.girgir.music.component.MusicRootActivity
import com.dorvarex.girgir.music.database.MusicDatabase
import com.dorvarex.girgir.waitFor
import com.duowan.makefriends.music.data.MusicPlayMod
import com.jxinsurance.tcqianshou.R
import java.io.File
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import tv.athena.util.AppContextHolder

/**
 * Room music: songs found on the device's storage are added to the play list, which "my songs"
 * lists; the play bar plays, pauses and goes to the next song through the player stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    private lateinit var musicDir: File

    /**
     * Getters, so each access fetches the service from Axis again.
     */
    private val playApi get() = Axis.getService(IMusicPlayApi::class.java)!!
    private val songList get() = Axis.getService(ISongListApi::class.java)!!

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        offMain { MusicDatabase.getDatabase().clearAllTables() }
        musicDir = File(Environment.getExternalStorageDirectory(), "Music").apply { mkdirs() }
        // Two audio files of different sizes and one text file. The scan test expects only the two
        // audio files, so the .txt must not be counted.
        File(musicDir, "Singer A - Song One.mp3").writeBytes(ByteArray(2048) { 1 })
        File(musicDir, "Song Two.m4a").writeBytes(ByteArray(4096) { 2 })
        File(musicDir, "notes.txt").writeText("not a song")
    }

    @After
    fun tearDown() {
        playApi.stopPlayingMusic(true)
        songList.updatePlayMod(MusicPlayMod.CIRCLE)
        musicDir.deleteRecursively()
        offMain { MusicDatabase.getDatabase().clearAllTables() }
    }

    /**
     * Starts a thread and joins it, so the block runs off the test thread yet finishes before the
     * caller goes on.
     */
    private fun offMain(block: () -> Unit) = thread { block() }.join()

    /**
     * Each name is matched against the file names by substring. Its index becomes both the id
     * suffix and the last MusicInfo field, so "Song One" becomes local_0 and "Song Two" becomes
     * local_1. A name that matches no file makes first throw.
     */
    private fun addToPlayList(vararg names: String) = offMain {
        Axis.getService(IMusicApi::class.java)!!.addLocalMusicList(names.mapIndexed { i, name ->
            val f = musicDir.listFiles()!!.first { it.name.contains(name) }
            MusicInfo("local_$i", f.name, name, "", f.path, f.length(), i.toLong())
        })
    }

    @Test
    fun localSongsFoundOnTheDeviceAreAddedToMySongs() {
        val add = Robolectric.buildActivity(MusicAddLocalActivity::class.java).setup().get()
        val list = add.findViewById<RecyclerView>(R.id.music_local_list)
        // The count text with 2 is checked only once the adapter holds two items, which is after
        // the scan has delivered its results.
        assertTrue("timed out: the scan", waitFor { list.adapter?.itemCount == 2 })
        assertEquals("本地歌曲（2）", add.findViewById<TextView>(R.id.music_local_count).text.toString())

        add.findViewById<ImageView>(R.id.music_select_all).performClick()
        add.findViewById<TextView>(R.id.music_add_play_list_btn).performClick()
        // The size is read through offMain on every poll, so the wait lasts until the database
        // reports both added songs.
        assertTrue("timed out: the songs added", waitFor { var n = 0; offMain { n = songList.getLocalMusicSize() }; n == 2 })

        val root = Robolectric.buildActivity(MusicRootActivity::class.java).setup().get()
        val mySongs = root.findViewById<RecyclerView>(R.id.my_song_list)
        assertTrue("timed out: my songs", waitFor { mySongs.adapter?.itemCount == 2 })
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its rows. Without
        // that, childCount stays 0 and the list of names would be empty.
        mySongs.measure(0, 0); mySongs.layout(0, 0, 1080, 1920)
        val names = (0 until mySongs.childCount).map { mySongs.getChildAt(it).findViewById<TextView>(R.id.tv_song_name).text.toString() }
        // The expected names are bare titles, without the singer prefix or the extension that the
        // file names carry.
        assertEquals(listOf("Song One", "Song Two"), names)
    }

    @Test
    fun thePlayBarPlaysPausesAndGoesToTheNextSong() {
        addToPlayList("Song One", "Song Two")
        val root = Robolectric.buildActivity(MusicRootActivity::class.java).setup().get()
        val mySongs = root.findViewById<RecyclerView>(R.id.my_song_list)
        assertTrue("timed out: my songs", waitFor { mySongs.adapter?.itemCount == 2 })
        mySongs.measure(0, 0); mySongs.layout(0, 0, 1080, 1920)

        // Tapping the first row's play view must start Song One. The bar's name, the song's state
        // and the room player's flag are each checked.
        mySongs.getChildAt(0).findViewById<android.view.View>(R.id.view_music_play).performClick()
        assertTrue("timed out: playing", waitFor { root.findViewById<TextView>(R.id.tv_playing_song_name).text.toString() == "Song One" })
        assertEquals(MusicPlayState.PLAYING, playApi.getPlayingSong()!!.playState)
        assertTrue(Axis.getService(IRoomMusicPlayApi::class.java)!!.isMusicPlaying)

        val playState = root.findViewById<ImageView>(R.id.iv_music_play_state)
        playState.performClick()
        // The bar's current state is read from the play button's tag under the key
        // bar_play_btn_state, not from its image.
        assertTrue("timed out: paused", waitFor { playState.getTag(R.id.bar_play_btn_state) == MusicPlayState.PAUSE })
        assertFalse(Axis.getService(IRoomMusicPlayApi::class.java)!!.isMusicPlaying)
        playState.performClick()
        assertTrue("timed out: resumed", waitFor { playState.getTag(R.id.bar_play_btn_state) == MusicPlayState.PLAYING })

        // After resuming, next must move from Song One to the second song in list order.
        root.findViewById<ImageView>(R.id.iv_music_play_next).performClick()
        assertTrue("timed out: the next song", waitFor { root.findViewById<TextView>(R.id.tv_playing_song_name).text.toString() == "Song Two" })
        assertEquals(MusicPlayState.PLAYING, playApi.getPlayingSong()!!.playState)
    }

    @Test
    fun nextSongFollowsThePlayMode() {
        addToPlayList("Song One", "Song Two")
        // Runs getSongList to completion inside runBlocking, so the list is loaded before getNext
        // is tried under each mode.
        kotlinx.coroutines.runBlocking { songList.getSongList() }

        // With two songs, CIRCLE goes from 0 to 1 and wraps from 1 back to 0, and SINGLE stays on
        // 1. RANDOM from local_1 is expected to give local_0, the only other song.
        songList.updatePlayMod(MusicPlayMod.CIRCLE)
        assertEquals("local_1", songList.getNext("local_0")!!.detail.id)
        assertEquals("local_0", songList.getNext("local_1")!!.detail.id)
        songList.updatePlayMod(MusicPlayMod.SINGLE)
        assertEquals("local_1", songList.getNext("local_1")!!.detail.id)
        songList.updatePlayMod(MusicPlayMod.RANDOM)
        assertEquals("local_0", songList.getNext("local_1")!!.detail.id)
    }

    @Test
    fun aSongWhoseFileIsGoneIsNotPlayed() {
        // The path points into the Music folder, but no such file is ever written, so startMusic
        // meets a missing file.
        val song = MusicSong(MusicInfo("gone", "gone.mp3", "Gone", "", File(musicDir, "gone.mp3").path, 10L, 0L))

        playApi.startMusic(song)

        // The song object itself ends in FINISH, and no song is recorded as playing.
        assertEquals(MusicPlayState.FINISH, song.playState)
        assertNull(playApi.getPlayingSong())
        assertFalse(Axis.getService(IRoomMusicPlayApi::class.java)!!.isMusicPlaying)
    }
}
