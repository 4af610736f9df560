/*
 * Binds song search results into list rows that show each song's name, size and uploader, and lets
 * the user favorite and preview each song. Each bind asks the play service for the current online
 * song id to pick the listen icon, and the click listeners installed in that bind keep that
 * snapshot. Play and stop clicks call the play service and then rebind the whole list. Favoriting
 * waits for SongSearchViewModel's answer, while unfavoriting changes local state at once and sends
 * its request in the background.
 */
package com.dorvarex.girgir.music.binder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.girgir.proto.nano.RoomPlayCenter
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.model.toSongDetail
import com.dorvarex.girgir.music.viewmodel.SongSearchViewModel
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.fennerel.lib.ItemViewHolder
import net.fennerel.lib.ItemViewBinder
import tv.athena.core.axis.Axis

class SearchSongBinder : ItemViewBinder<RoomPlayCenter.RoomMusicInfo, SearchSongBinder.ViewHolder>() {
    /**
     * Looked up from the adapter's activity on every access, so it can be null, and then a
     * favorite click does nothing.
     */
    private val viewModel: SongSearchViewModel?
        get() = ViewModelHelper.get(adapter.activity, SongSearchViewModel::class.java)

    /**
     * Compares exact classes, so an instance of a subclass is not handled by this binder.
     */
    override fun isForDataType(anyData: Any) = anyData::class == RoomPlayCenter.RoomMusicInfo::class
    /**
     * Rows are matched by song id alone.
     */
    override fun areItemsTheSame(oldItem: RoomPlayCenter.RoomMusicInfo, newItem: RoomPlayCenter.RoomMusicInfo) = oldItem.id == newItem.id

    override fun onBindViewHolder(holder: ViewHolder, data: RoomPlayCenter.RoomMusicInfo, position: Int) {
        holder.songNameView.text = data.name
        // The tag records which song this reused row currently shows, so the favorite observer can
        // check it before changing the icon.
        holder.collectIcon.tag = data.id
        holder.sizeView.text = formatSize(data.length)
        holder.uploadNickView.text = String.format(ResourceUtil.getString(2131690765), data.uploadUserName)
        holder.collectIcon.setOnClickListener {
            if (data.favoriteStatus) {
                // The flag and icon change before the request is launched, and the launched call's
                // result is not read here.
                data.favoriteStatus = false
                holder.collectIcon.setImageResource(2131165859)
                GlobalScope.launch {
                    Axis.getService(ISongListApi::class.java)?.unCollectMusic(data.toSongDetail())
                }
            } else {
                // The adapter's activity is the LifecycleOwner that observes the answer. favoriteStatus and
                // the icon change only when the result code is 0.
                viewModel?.addOrCancelMyLoveMusic(data.toSongDetail())?.observe(adapter.activity as LifecycleOwner, Observer {
                    if (it.code == 0) {
                        ToastUtil.show(ResourceUtil.getString(2131690745))
                        data.favoriteStatus = true
                        if (holder.collectIcon.tag == data.id) {
                            holder.collectIcon.setImageResource(2131165860)
                        }
                    } else {
                        ToastUtil.show(ResourceUtil.getString(2131690744))
                    }
                })
            }
        }
        // A row counts as playing when its song id matches the one currently played online
        val api = Axis.getService(IMusicPlayApi::class.java)
        val currentPlayingSongId = api?.getCurrentOnlinePlayingSongId()
        // This value is fixed when the row is bound, and both click listeners below keep using it
        // until the next rebind.
        val isPlaying = !TextUtils.isEmpty(data.id.toString()) && currentPlayingSongId != null && (data.id.toString()) == currentPlayingSongId
        holder.listenIcon.setImageResource(if (isPlaying) 2131166258 else 2131165861)

        holder.listenIcon.setOnClickListener {
            // A null or blank url leaves the row unchanged and shows no message.
            if (!isPlaying) {
                data.url?.takeIf { it.isNotBlank() }?.let {
                    Axis.getService(IMusicPlayApi::class.java)?.playOnlineSong(it, data.id.toString())
                    holder.listenIcon.setImageResource(2131166258)
                    // Rebinding every row makes a row that was playing before recompute isPlaying
                    // and switch back to the idle icon.
                    adapter.notifyDataSetChanged()
                }
            } else {
                Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
                holder.listenIcon.setImageResource(2131165861)
                adapter.notifyDataSetChanged()
            }
        }

        // Does the same toggle as the listen icon, so a tap anywhere on the row starts or stops
        // playback.
        holder.itemView.setOnClickListener {
            if (!isPlaying) {
                data.url?.takeIf { it.isNotBlank() }?.let {
                    Axis.getService(IMusicPlayApi::class.java)?.playOnlineSong(it, data.id.toString())
                    holder.listenIcon.setImageResource(2131166258)
                    adapter.notifyDataSetChanged()
                }
            } else {
                Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
                holder.listenIcon.setImageResource(2131165861)
                adapter.notifyDataSetChanged()
            }
        }
        // The icon is set from data on every bind, which replaces whatever icon the reused holder
        // showed for an earlier song.
        holder.collectIcon.setImageResource(if (data.favoriteStatus) 2131165860 else 2131165859)
    }

    private fun formatSize(l: Long): String {
        // Divides by 1024 and keeps two decimals in the default locale, e.g. 1536 gives 1.5 and
        // then "1.50M".
        return String.format("%.2f", l / 1024f) + "M"
    }

    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(inflate(parent, 2131427385))

    /**
     * Each view is looked up once, when the holder is created, and reused for every later bind.
     */
    class ViewHolder(itemView: View) : ItemViewHolder<RoomPlayCenter.RoomMusicInfo>(itemView) {
        val songNameView = itemView.findViewById<TextView>(R.id.tv_song_name)
        val sizeView = itemView.findViewById<TextView>(R.id.tv_song_size)
        val uploadNickView = itemView.findViewById<TextView>(R.id.tv_song_upload_nick)
        val listenIcon = itemView.findViewById<ImageView>(R.id.music_listen)
        val collectIcon = itemView.findViewById<ImageView>(R.id.music_collect)
    }
}
