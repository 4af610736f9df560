/*
 * Writes two canned replies into the roomPlayCenter folder of the ServerData rule, one per RPC
 * function, each naming its response message class and body. The test waits for the application's
 * launchDispatcher, searches "moon" in HotMusicSearchActivity, and checks the shown row and the
 * request that ServerStandIn recorded. It then taps collect and checks the icon change and the
 * musicId sent. A local waitFor idles the main looper between polls and throws with its label
 * after five seconds.
 */
package com.dorvarex.girgir.music

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.music.component.HotMusicSearchActivity
import com.girgir.proto.nano.RoomPlayCenter
import com.hydra.ServerStandIn
import com.jxinsurance.tcqianshou.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The song search asks roomPlayCenter for the key word and shows the songs it answers; a tap on collect loves one. */
@RunWith(RobolectricTestRunner::class)
class SongSearchTest {
    /** The server stand-in's data folder, with the RPC channel the signed-in app has. */
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        // The folder is named after the service and each file after its function, searchMusic and
        // addOrCancelMyLoveMusic. These are the same names the recorded requests are later
        // filtered by.
        val center = File(server.dir, "roomPlayCenter").apply { mkdirs() }
        // ${'$'} puts a literal $ into the raw string, which gives the nested class name
        // RoomPlayCenter$GetHotMusicListResp.
        center.resolve("searchMusic.json").writeText(
            """{"message": "com.girgir.proto.nano.RoomPlayCenter${'$'}GetHotMusicListResp", "body": {"code": 0,
                "musicInfo": [{"id": 7, "name": "Moon Song", "url": "http://localhost/7.mp3", "length": 1536, "uploadUserName": "Lia"}]}}"""
        )
        center.resolve("addOrCancelMyLoveMusic.json").writeText(
            """{"message": "com.girgir.proto.nano.RoomPlayCenter${'$'}AddOrCancelMyLoveMusicResp", "body": {"code": 0}}"""
        )
    }

    /**
     * Throws an AssertionError naming what it waited for instead of returning false, so callers
     * need no assertTrue around it.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            Thread.sleep(10)
        }
    }

    @Test
    fun searchShowsTheSongsFoundAndCollectLovesOne() {
        // The application's start-up work gets up to 10 000 ms before the screen is built, and a
        // false result fails the test.
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        val search = Robolectric.buildActivity(HotMusicSearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.music_search_input).setText("moon")
        search.findViewById<TextView>(R.id.music_search_btn).performClick()

        val list = search.findViewById<RecyclerView>(R.id.music_search_list)
        waitFor("the results") { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("Moon Song", row.findViewById<TextView>(R.id.tv_song_name).text.toString())
        assertEquals("上传者：Lia", row.findViewById<TextView>(R.id.tv_song_upload_nick).text.toString())
        // The length 1536 is expected to show as 1.50M, that is 1536 / 1024 = 1.5 written with two
        // decimals.
        assertEquals("1.50M", row.findViewById<TextView>(R.id.tv_song_size).text.toString())
        val asked = ServerStandIn.received().first { it.functionName == "searchMusic" }
        assertEquals("moon", RoomPlayCenter.GetHotMusicListReq.parseFrom(asked.data).keyWord)

        val collect = row.findViewById<android.widget.ImageView>(R.id.music_collect)
        // The icon starts as song_uncollected, so the later change to song_collected comes from
        // the tap.
        assertEquals(R.drawable.song_uncollected, shadowOf(collect.drawable).createdFromResId)
        collect.performClick()
        waitFor("the song loved") { shadowOf(collect.drawable).createdFromResId == R.drawable.song_collected }
        val loved = ServerStandIn.received().first { it.functionName == "addOrCancelMyLoveMusic" }
        // The request carries the row's id 7 as a Long, the id of the answered song.
        assertEquals(7L, RoomPlayCenter.AddOrCancelMyLoveMusicReq.parseFrom(loved.data).musicId)
    }
}
