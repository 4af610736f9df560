/*
 * Builds the play-list screen lazily. On the first load it gets MySongsViewModel, sets up the list
 * with dividers, wires the button that switches the root screen to hot songs, and adds the play
 * bar child fragment. It then observes the songs. Each emission switches between the list and the
 * empty view and replaces the rows. onResume asks the view model to load again.
 */
package com.dorvarex.girgir.music.component

import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.music.binder.MySongsMusicBinder
import com.dorvarex.girgir.music.viewmodel.MusicRootViewModel
import com.dorvarex.girgir.music.widget.addDivider
import com.duowan.makefriends.music.viewmodel.MySongsViewModel
import com.jxinsurance.tcqianshou.R
import net.fennerel.lib.MultipleViewTypeAdapter

/** "My songs": the play list, each row with its play button, and the play bar below. */
class MySongsFragment : AbsLazyInitFragment() {

    private var adapter: MultipleViewTypeAdapter? = null
    private var viewModel: MySongsViewModel? = null

    override fun getLayoutId(): Int = R.layout.mulmusic_my_songs_fragment

    override fun onLazyLoad() {
        viewModel = ViewModelHelper.getViewModel(this, MySongsViewModel::class.java)
        adapter = MultipleViewTypeAdapter.AdapterBuilder()
            .withFragment(this)
            .addBinder(MySongsMusicBinder())
            .build()
        (findViewById(R.id.my_song_list) as RecyclerView?)?.run {
            layoutManager = LinearLayoutManagerWrapper(requireContext())
            adapter = this@MySongsFragment.adapter
            // A half-dp light grey line is drawn between rows; its thickness comes from a
            // dimension resource.
            addDivider(BooleanUtil.getDimensionPixelSize(R.dimen.px0_5dp), Color.parseColor("#ffe5e5e5"))
        }
        findViewById(R.id.my_song_go_hot)?.setOnClickListener {
            // The switch goes through the activity's MusicRootViewModel; when the fragment is
            // detached (activity null) the tap does nothing.
            activity?.let { ViewModelHelper.getViewModel(it, MusicRootViewModel::class.java).switchToHotSongs() }
        }
        // The play bar is added only when its slot is empty, so another lazy load does not stack a
        // second one; commitNow adds it before the method continues.
        if (childFragmentManager.findFragmentById(R.id.my_song_play_bar) == null) {
            childFragmentManager.beginTransaction().replace(R.id.my_song_play_bar, MusicPlayBarFragment()).commitNow()
        }
        viewModel?.songsLiveData?.observe(viewLifecycleOwner, Observer { list ->
            val empty = list.isNullOrEmpty()
            findViewById(R.id.my_song_list)?.visibility = if (empty) View.GONE else View.VISIBLE
            findViewById(R.id.my_song_empty)?.visibility = if (empty) View.VISIBLE else View.GONE
            adapter?.replaceItems(list ?: emptyList())
        })
    }

    /**
     * Before the first lazy load viewModel is still null, so this reloads nothing until onLazyLoad
     * has run.
     */
    override fun onResume() {
        super.onResume()
        // Songs added on the add-local screen show when coming back.
        viewModel?.load()
    }
}
