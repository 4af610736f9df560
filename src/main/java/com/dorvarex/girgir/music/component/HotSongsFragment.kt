/*
 * Shows a paged list of hot songs that is set up only when the fragment first becomes visible,
 * pulling pages from HotSongViewModel into a MultipleViewTypeAdapter. onLazyLoad subscribes to
 * SlyBus, builds the loading animator, wires the list and its pull-to-refresh and load-more, then
 * requests page 1. Each response passes through handleResult, which replaces the list on a refresh
 * and appends on a load-more while advancing page. Remove-song events clear a song's favorite flag
 * in place, and hiding the fragment stops online playback.
 */
package com.dorvarex.girgir.music.component

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.RoomPlayCenter
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.binder.HotSongsMusicBinder
import com.dorvarex.girgir.music.event.song.RemoveSongEvent
import com.dorvarex.girgir.music.viewmodel.HotSongViewModel
import com.dorvarex.girgir.music.widget.addDivider
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.fennerel.lib.MultipleViewTypeAdapter
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import net.slog.SLogger
import net.slog.SLoggerFactory
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus

/**
 * 歌曲页
 */
class HotSongsFragment : AbsLazyInitFragment() {
    private val logger: SLogger = SLoggerFactory.getLogger("HotSongsFragment")

    private val layoutId = R.layout.hot_song_fragment

    override fun getLayoutId(): Int = layoutId

    // 加载loading页面
    private var loadingAnimator: ObjectAnimator? = null

    private var adapter: MultipleViewTypeAdapter? = null

    private var viewModel: HotSongViewModel? = null

    private var page = 1

    private var firstLoad = true


    override fun onLazyLoad() {
        // onDestroyView undoes this subscription.
        SlyBus.subscribe(this)
        viewModel = ViewModelHelper.getViewModel(this, HotSongViewModel::class.java)
        // This calls this class's own private tryLazyLoad, which only builds the animator. It has
        // to run before loadData, because showLoading starts that animator.
        tryLazyLoad()
        initViews()
        loadData(true)
    }

    private fun tryLazyLoad() {
        loadingAnimator = ObjectAnimator.ofFloat(
            findViewById(R.id.hot_song_loading),
            "rotation",
            0f,
            360f
        )
        // One full turn every 3000 ms, repeated without end until hideLoading or onDestroyView
        // cancels it.
        loadingAnimator?.duration = 3000
        loadingAnimator?.repeatMode = ObjectAnimator.RESTART
        loadingAnimator?.repeatCount = ObjectAnimator.INFINITE
    }

    private fun initViews() {
        adapter = MultipleViewTypeAdapter.AdapterBuilder()
            .withFragment(this)
            .addBinder(HotSongsMusicBinder())
            .build()
        // The layout manager needs the activity as its context, so no layout manager is set while
        // the fragment is detached.
        activity?.let {
            (findViewById(R.id.hot_song_list) as RecyclerView?)?.run {
                layoutManager = LinearLayoutManagerWrapper(
                    it,
                    RecyclerView.VERTICAL,
                    false
                )
            }
        }
        (findViewById(R.id.hot_song_list) as RecyclerView?)?.run {
            adapter = this@HotSongsFragment.adapter
        }

        (findViewById(R.id.hot_song_list) as RecyclerView?)?.run {
            addDivider(
                BooleanUtil.getDimensionPixelSize(R.dimen.px0_5dp),
                Color.parseColor("#ffe5e5e5")
            )
        }

        (findViewById(R.id.hot_list_refresh) as SmartRefreshLayout?)?.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setEnableOverScrollDrag(false)
            setBackgroundColor(Color.WHITE)
            // Load-more asks for the stored page number and does not check the network first.
            setOnLoadMoreListener {
                loadData(false)
            }
            setOnRefreshListener {
                // With no network the refresh spinner closes at once and the current list stays.
                if (BooleanUtil.isNetworkAvailable()) {
                    loadData(true)
                } else {
                    finishRefresh()
                }
            }
        }

        findViewById(R.id.title_search)?.run {
            setOnClickListener {
                activity?.let {
                    it.startActivity(Intent(it, HotMusicSearchActivity::class.java))
                    // Opening search stops any online song that is playing and rebinds every row.
                    Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun loadData(isFresh: Boolean) {
        // The spinner appears only for the very first request, not for later refreshes or pages.
        if (firstLoad) {
            showLoading()
            firstLoad = false
        }
        // A refresh always asks for page 1. Each call adds a new observer, tied to this fragment's
        // lifecycle, to whatever getHotSongs returns.
        viewModel?.getHotSongs("", if (isFresh) 1 else page)
            ?.observe(this, Observer { result ->
                handleResult(isFresh, result)
            })
    }

    private fun handleResult(isRefresh: Boolean, result: List<RoomPlayCenter.RoomMusicInfo>) {
        hideLoading()
        if (isRefresh) {
            (findViewById(R.id.hot_list_refresh) as SmartRefreshLayout).finishRefresh()
            if (result.isNotEmpty()) {
                // Example: a refresh that returns items sets page to 2, so the next load-more asks
                // for page 2. If that returns items, page becomes 3.
                page = 2
                showListView()
                adapter?.replaceItems(result)
            } else {
                // page is still 1 only if no refresh has ever returned items. Otherwise an empty
                // refresh keeps the old list visible.
                if (page == 1) {
                    showEmptyView()
                }
            }
        } else {
            (findViewById(R.id.hot_list_refresh) as SmartRefreshLayout).finishLoadMore()
            if (result.isNotEmpty()) {
                // An empty page leaves page unchanged, so the next load-more asks for the same
                // number again.
                page++
                adapter?.submitList(result)
            }
        }
    }

    private fun showEmptyView() {
        findViewById(R.id.hot_song_list)?.run {
            visibility = View.GONE
        }
        findViewById(R.id.iv_music_empty_icon)?.run {
            visibility = View.VISIBLE
        }
        findViewById(R.id.tv_music_empty_tip)?.run {
            visibility = View.VISIBLE
        }
    }

    private fun showListView() {
        findViewById(R.id.hot_song_list)?.run {
            visibility = View.VISIBLE
        }
        findViewById(R.id.iv_music_empty_icon)?.run {
            visibility = View.GONE
        }
        findViewById(R.id.tv_music_empty_tip)?.run {
            visibility = View.GONE
        }
    }

    private fun showLoading() {
        findViewById(R.id.hot_song_loading)!!.run {
            visibility = View.VISIBLE
        }
        loadingAnimator?.start()
    }

    private fun hideLoading() {
        findViewById(R.id.hot_song_loading)!!.run {
            visibility = View.GONE
        }
        loadingAnimator?.cancel()
    }

    /**
     * Hiding the fragment stops online playback. Any change in visibility rebinds all rows.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingAnimator?.cancel()
        loadingAnimator = null
        SlyBus.unsubscribe(this)
    }

    /**
     * Called through the generated HotSongsFragment$$SlyBinder when a RemoveSongEvent arrives.
     */
    @MessageBinding(scheduler = 0)
    fun onRemoveSong(event: RemoveSongEvent) {
        // The match compares each item's id, turned to a string, with the event's musicId. Only
        // the first match is used.
        var removeIndex = -1
        adapter?.getItems()?.let { list ->
            removeIndex = list.indexOfFirst {
                (it as? RoomPlayCenter.RoomMusicInfo)?.id.toString() == event.song.songInfo.musicId
            }
        }
        // The song stays in the list. Only its favorite flag is cleared, and then every row is
        // rebound.
        if (removeIndex >= 0) {
            val removeInfo = adapter?.getItem(removeIndex)
            (removeInfo as RoomPlayCenter.RoomMusicInfo).favoriteStatus = false
            adapter?.notifyDataSetChanged()
        }
    }
}
