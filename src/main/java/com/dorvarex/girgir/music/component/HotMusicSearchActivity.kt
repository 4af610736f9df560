package com.dorvarex.girgir.music.component

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.binder.HotSongsMusicBinder
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.launch
import net.fennerel.lib.MultipleViewTypeAdapter
import tv.athena.core.axis.Axis

/** Searches the music library by a key word; the rows are those of the hot songs page. */
class HotMusicSearchActivity : BaseActivity() {

    private var adapter: MultipleViewTypeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_search_activity)
        adapter = MultipleViewTypeAdapter.AdapterBuilder().withActivity(this).addBinder(HotSongsMusicBinder()).build()
        findViewById<RecyclerView>(R.id.music_search_list).run {
            layoutManager = LinearLayoutManagerWrapper(this@HotMusicSearchActivity)
            adapter = this@HotMusicSearchActivity.adapter
        }
        findViewById<TextView>(R.id.music_search_btn).setOnClickListener {
            val keyWord = findViewById<EditText>(R.id.music_search_input).text.toString().trim()
            if (keyWord.isNotEmpty()) search(keyWord)
        }
    }

    private fun search(keyWord: String) {
        lifecycleScope.launch {
            val list = Axis.getService(ISongListApi::class.java)?.getSearchSongList(keyWord, 1) ?: emptyList()
            adapter?.replaceItems(list)
        }
    }

    override fun onDestroy() {
        Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
        super.onDestroy()
    }
}
