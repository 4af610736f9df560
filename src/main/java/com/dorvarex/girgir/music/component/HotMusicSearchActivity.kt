/*
 * Wires a search box to a list. A tap on the search button trims the typed text and, if anything
 * is left, asks SongSearchViewModel for page 1 of matches; each result list it emits replaces the
 * adapter's rows. Closing the screen stops any library song being listened to.
 */
package com.dorvarex.girgir.music.component

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.binder.SearchSongBinder
import com.dorvarex.girgir.music.viewmodel.SongSearchViewModel
import com.jxinsurance.tcqianshou.R
import net.fennerel.lib.MultipleViewTypeAdapter
import tv.athena.core.axis.Axis

/** Searches the music library by a key word (SongSearchViewModel); SearchSongBinder shows the rows. */
class HotMusicSearchActivity : BaseActivity() {

    private var adapter: MultipleViewTypeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_search_activity)
        // The adapter has a single binder, so every row is a SearchSongBinder row; it is built
        // before the RecyclerView receives it.
        adapter = MultipleViewTypeAdapter.AdapterBuilder().withActivity(this).addBinder(SearchSongBinder()).build()
        findViewById<RecyclerView>(R.id.music_search_list).run {
            layoutManager = LinearLayoutManagerWrapper(this@HotMusicSearchActivity)
            adapter = this@HotMusicSearchActivity.adapter
        }
        findViewById<TextView>(R.id.music_search_btn).setOnClickListener {
            val keyWord = findViewById<EditText>(R.id.music_search_input).text.toString().trim()
            // Empty or whitespace-only input starts no search.
            if (keyWord.isNotEmpty()) search(keyWord)
        }
    }

    private fun search(keyWord: String) {
        // Each emission replaces all rows instead of appending; only page 1 is ever requested.
        ViewModelHelper.get(this, SongSearchViewModel::class.java).search(keyWord, 1).observe(this) {
            adapter?.replaceItems(it)
        }
    }

    override fun onDestroy() {
        // Stops the song playing through IMusicPlayApi's online player, so it does not keep
        // playing after the screen closes.
        Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
        super.onDestroy()
    }
}
