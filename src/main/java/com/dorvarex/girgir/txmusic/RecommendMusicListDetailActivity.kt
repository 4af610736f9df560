/*
 * Shows a song list that comes either from a keyword search or from a playlist id passed in the
 * intent, with all data and playback going through TxSongsViewModel. initData picks the mode,
 * wires the play buttons and the refresh/load-more layout, then observeViewModel routes the
 * LiveData results. List pages go into the adapter, and a lyrics path starts an AsyncTask that
 * fills a LyricsReader for lrc_view. Per-song progress and play state update only the matching row
 * through payloads. The view model is fetched in onCreate before initData, because every listener
 * and observer reaches it through that field.
 */
package com.dorvarex.girgir.txmusic

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import com.dorvarex.girgir.music.widget.addDivider
import com.dorvarex.girgir.txmusic.binder.TxSongsMusicBinder
import com.dorvarex.girgir.txmusic.binder.TxSongsMusicBinder.Data as TxSongData
import com.dorvarex.girgir.txmusic.viewmodel.TxSongsViewModel
import com.jxinsurance.tcqianshou.R
import kotlinx.android.synthetic.main.ktv_activity_recommend_music_list_detail.*
import net.fennerel.lib.MultipleViewTypeAdapter
import net.fennerel.lib.PayloadKey
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import tv.athena.klog.api.Logger
import tv.athena.live.utils.UIUtils
import java.io.File

class RecommendMusicListDetailActivity : BaseActivity() {

    private val TAG = "RecommendMusicListDetailActivity"

    private var viewModel : TxSongsViewModel? = null

    private var adapter: MultipleViewTypeAdapter? = null

    /**
     * A null or empty value selects search mode and anything else selects playlist mode. The value
     * is read from the intent in initData, which replaces this initial empty string.
     */
    private var playlistId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ktv_activity_recommend_music_list_detail)
        viewModel = ViewModelHelper.getViewModel(this@RecommendMusicListDetailActivity, TxSongsViewModel::class.java)
        initData()
    }

    private fun initData() {
        playlistId = intent.getStringExtra("playlistId")
        // TextUtils.isEmpty treats both null and "" as search mode, so the else branch only runs
        // with a non-empty id, which the !! relies on.
        if (TextUtils.isEmpty(playlistId))
        {
            findViewById<Button>(R.id.bt_search_ktv_keywork).setOnClickListener {
                UIUtils.hideKeyboard(et_search_ktv_keywork)
                val word = et_search_ktv_keywork.text.toString()
                // The true flag asks for a first page, the same as a pull-to-refresh in setupList,
                // so the observer replaces the list rather than appending.
                viewModel?.searchSongs(word, true)
                Logger.info("txSongsViewModel", viewModel.toString())
            }
        } else {
            // In playlist mode the search field and button are hidden and the first page loads at
            // once without any user input.
            et_search_ktv_keywork.visibility = View.GONE
            bt_search_ktv_keywork.visibility = View.GONE
            viewModel?.loadPlaylistSongs(playlistId!!, true)
        }

        findViewById<Button>(R.id.bt_switchMusic).setOnClickListener {
            viewModel?.switchMusic()
        }

        findViewById<Button>(R.id.bt_resumeMusic).setOnClickListener {
            viewModel?.resumeMusic()
            // lrc_view is paused and resumed together with playback so the lyric display does not
            // keep advancing while the music is stopped.
            lrc_view.resume()
        }

        findViewById<Button>(R.id.bt_pauseMusic).setOnClickListener {
            viewModel?.pauseMusic()
            lrc_view.pause()
        }

        setupList()

        observeViewModel()
    }

    private fun setupList() {
        // 初始化歌曲列表、加载更多
        adapter = MultipleViewTypeAdapter.AdapterBuilder()
                .withActivity(this@RecommendMusicListDetailActivity)
                .addBinder(TxSongsMusicBinder())
                .build()

        rv_music?.run {
            layoutManager = LinearLayoutManagerWrapper(this@RecommendMusicListDetailActivity, RecyclerView.VERTICAL, false)
            adapter = this@RecommendMusicListDetailActivity.adapter
        }

        rv_music?.let {
            it.addDivider(
                mergeAll = true,
                size = BooleanUtil.getDimension(R.dimen.px0_5dp),
                color = Color.parseColor("#ffe5e5e5")
            )
        }

        srl_my_song_list?.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // Both listeners re-check playlistId on every gesture, and in search mode they read
            // the field's current text. true requests a first page and false the next page.
            setOnRefreshListener {
                if (TextUtils.isEmpty(playlistId))
                {
                    viewModel?.searchSongs(et_search_ktv_keywork.text.toString(), true)
                } else {
                    viewModel?.loadPlaylistSongs(playlistId!!, true)
                }
            }
            setOnLoadMoreListener {
                if (TextUtils.isEmpty(playlistId))
                {
                    viewModel?.searchSongs(et_search_ktv_keywork.text.toString(), false)
                } else {
                    viewModel?.loadPlaylistSongs(playlistId!!, false)
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel?.searchSongsResult()?.observe(this@RecommendMusicListDetailActivity, Observer {
            // When second is true the result is a first page or refresh and replaces the whole
            // list. Otherwise it is a further page and is appended, which closes the load-more
            // spinner instead.
            if (it.second) {
                srl_my_song_list?.finishRefresh()
                adapter?.replaceItems(it.first)
            } else {
                srl_my_song_list?.finishLoadMore()
                adapter?.submitList(it.first)
            }
        })

        viewModel?.playlistSongsResult()?.observe(this@RecommendMusicListDetailActivity, Observer {
            if (it.second) {
                srl_my_song_list?.finishRefresh()
                adapter?.replaceItems(it.first)
            } else {
                srl_my_song_list?.finishLoadMore()
                adapter?.submitList(it.first)
            }
        })

        viewModel?.lyricsPath()?.observe(this@RecommendMusicListDetailActivity, Observer {
            loadLyrics(it)
        })

        viewModel?.lyricsPlayTime()?.observe(this@RecommendMusicListDetailActivity, Observer {
            lrc_view.play(it)
        })

        // Each value pairs a musicId with its new progress. Only that row is rebound, with a
        // "progress" payload, so the binder can update part of the row instead of redrawing it.
        viewModel?.songProgress()?.observe(this@RecommendMusicListDetailActivity, Observer {
            it?.let { data ->
                updateItemPayload(data.first) { item ->
                    item.downloadProgress = data.second
                    PayloadKey.create("progress")
                }
            }
        })

        viewModel?.songPlayState()?.observe(this@RecommendMusicListDetailActivity, Observer {
            it?.let { data ->
                updateItemPayload(data.first) { item->
                    item.playState = data.second
                    PayloadKey.create("playState")
                }
            }
        })
    }

    /**
     * Scans the adapter items in order and skips any that are not TxSongData. At the first item
     * whose songInfo.musicId matches, block mutates it and returns a key. A non-null key triggers
     * notifyItemChanged at that index with the key as payload, while null changes the data without
     * a redraw. For example, with items [A, B, C] and C's id, index 2 is notified. Later items
     * with the same id are not touched, and no match does nothing.
     */
    private fun updateItemPayload(musicId: String, block: (TxSongData) -> PayloadKey?) {
        adapter?.getItems()?.let {
            it.forEachIndexed { index, item ->
                (item as? TxSongData)?.let { data ->
                    if (data.songInfo.musicId == musicId) {
                        val payloadKey = block.invoke(item)
                        payloadKey?.run {
                            adapter?.notifyItemChanged(index, this)
                        }
                        // forEachIndexed is inline, so this return leaves updateItemPayload itself
                        // and stops the scan after the first match.
                        return
                    }
                }
            }
        }
    }

    private fun loadLyrics(songPath: String?) {
        // The previous song's lyric data is cleared before the new path is handled, so a null path
        // leaves the view empty.
        lrc_view.initLrcData()
        lrc_view.setLrcStatus(1)
        val lyricsReader = LyricsReader()
        if (songPath == null) {
            lrc_view.setLyricsReader(null)
        } else {
            LyricsLoadTask(songPath, lyricsReader).execute()
        }
    }

    /**
     * Declared inner so it can reach lrc_view. The file is read off the main thread, and any
     * exception is only printed. onPostExecute still hands the reader to the view even when
     * loading failed.
     */
    inner class LyricsLoadTask constructor(private val path: String, private val lyricsReader: LyricsReader) :
            AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg params: Any): Any? {
            try {
                val file = File(path)
                lyricsReader.loadFile(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Any?) {
            lrc_view.setLyricsReader(lyricsReader)
        }

    }

    override fun onDestroy() {
        // lrc_view is released before super.onDestroy while the view is still attached.
        lrc_view.release()
        super.onDestroy()
    }
}
