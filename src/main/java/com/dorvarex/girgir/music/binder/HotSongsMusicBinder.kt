/*
 * Binds one online song row in a list: it shows name, size and uploader and wires the favourite
 * and listen buttons. Favouriting goes through HotSongViewModel's observable result, tied to the
 * adapter's fragment. Unfavouriting is launched on GlobalScope through ISongListApi and shown as
 * done at once. Play state comes from IMusicPlayApi's current online song id at bind time, and
 * after any start or stop the whole adapter is refreshed so every row reads it again.
 */
package com.dorvarex.girgir.music.binder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.girgir.proto.nano.RoomPlayCenter
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.model.toSongDetail
import com.dorvarex.girgir.music.viewmodel.HotSongViewModel
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.fennerel.lib.ItemViewBinder
import net.fennerel.lib.ItemViewHolder
import tv.athena.core.axis.Axis

class HotSongsMusicBinder : ItemViewBinder<RoomPlayCenter.RoomMusicInfo, HotSongsMusicBinder.ViewHolder>() {

    /**
     * Returns null when the adapter has no fragment, and then a favourite click does nothing.
     */
    private fun fetchViewModel(): HotSongViewModel? {
        return adapter.fragment?.let {
            ViewModelHelper.getViewModel(it, HotSongViewModel::class.java)
        }
    }

    /**
     * Exact class match, so an instance of a subclass of RoomMusicInfo is not handled here.
     */
    override fun isForDataType(anyData: Any): Boolean = anyData::class == RoomPlayCenter.RoomMusicInfo::class

    /**
     * Rows are matched by song id only.
     */
    override fun areItemsTheSame(oldItem: RoomPlayCenter.RoomMusicInfo, newItem: RoomPlayCenter.RoomMusicInfo) = oldItem.id == newItem.id

    override fun onBindViewHolder(holder: ViewHolder, data: RoomPlayCenter.RoomMusicInfo, position: Int) {
        with(holder) {
            songNameView.text = data.name
            // Size is length divided by 1024 with two decimals plus M, e.g. 2048 gives 2.00M.
            songSizeView.text = data.length.formatSize()
            uploadNickView.text = ResourceUtil.getString(R.string.song_upload_nick).format(data.uploadUserName)
            with(collectIconView) {
                // The tag records which song this recycled view shows now, and the async collect
                // callback checks it before changing the icon.
                tag = data.id
                setOnClickListener {
                    if (data.favoriteStatus) {
                        // Unfavouriting does not wait for the server: the request runs on
                        // GlobalScope, and the toast, flag and icon change at once whatever the
                        // response.
                        GlobalScope.launch {
                            //如果已收藏，此处是取消收藏
                            Axis.getService(ISongListApi::class.java)?.unCollectMusic(data.toSongDetail())
                        }
                        ToastUtil.show(ResourceUtil.getString(R.string.song_uncollect_success))
                        data.favoriteStatus = false
                        setImageResource(R.drawable.song_uncollected)
                    } else {
                        //如果未收藏，此处是添加收藏
                        fetchViewModel()?.collectMusic(data.toSongDetail())?.observe(this@HotSongsMusicBinder.adapter.fragment!!, Observer<RoomPlayCenter.AddOrCancelMyLoveMusicResp> {
                            // A code of 0 counts as success; any other code leaves favoriteStatus
                            // false.
                            if (it.code == 0) {
                                ToastUtil.show(ResourceUtil.getString(R.string.song_delete_success))
                                data.favoriteStatus = true
                                // The view may be rebound to another song before the response
                                // arrives, so the icon changes only if the tag still holds this
                                // song's id, though the data flag is set either way.
                                if (tag == data.id) {
                                    setImageResource(R.drawable.song_collected)
                                }
                            } else {
                                ToastUtil.show(ResourceUtil.getString(R.string.song_delete_failed))
                            }
                        })
                    }
                }
            }
            // isPlaying is computed once per bind and captured by both click listeners, so it is
            // only as fresh as the last bind; notifyDataSetChanged after each toggle rebinds the
            // rows, which refreshes it and clears the pause icon on the row that was playing
            // before.
            val currentSongId = Axis.getService(IMusicPlayApi::class.java)?.getCurrentOnlinePlayingSongId()
            // A row counts as playing only when its id string equals the player's current online
            // id; a null current id means no row is playing.
            val isPlaying = !TextUtils.isEmpty(data.id.toString()) && currentSongId != null && data.id.toString() == currentSongId
            with(holder.listenIconView) {
                setImageResource(if (isPlaying) R.drawable.music_song_pause else R.drawable.song_is_playing_icon)
                setOnClickListener {
                    if (!isPlaying) {
                        // A null or blank url makes the click do nothing.
                        data.url?.takeIf {
                            it.isNotBlank()
                        }?.let { url ->
                            Axis.getService(IMusicPlayApi::class.java)?.playOnlineSong(url, data.id.toString())
                            setImageResource(R.drawable.music_song_pause)
                            this@HotSongsMusicBinder.adapter.notifyDataSetChanged()
                        }
                    } else {
                        Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
                        setImageResource(R.drawable.song_is_playing_icon)
                        this@HotSongsMusicBinder.adapter.notifyDataSetChanged()
                    }
                }
            }
            // Tapping the whole row acts like the listen icon.
            itemView.setOnClickListener {
                if (!isPlaying) {
                    data.url?.takeIf {
                        it.isNotBlank()
                    }?.let { url ->
                       Axis.getService(IMusicPlayApi::class.java)?.playOnlineSong(url, data.id.toString())
                        holder.listenIconView.setImageResource(R.drawable.music_song_pause)
                        this@HotSongsMusicBinder.adapter.notifyDataSetChanged()
                    }
                } else {
                    Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
                    holder.listenIconView.setImageResource(R.drawable.song_is_playing_icon)
                    this@HotSongsMusicBinder.adapter.notifyDataSetChanged()
                }
            }
            // Sets the favourite icon from favoriteStatus as it is at bind time.
            collectIconView.setImageResource(if (data.favoriteStatus) R.drawable.song_collected else R.drawable.song_uncollected)
        }
    }

    /**
     * 除以1024后保留两位小数，并追加M
     */
    private fun Long.formatSize() = String.format("%.2f", this / 1024f) + "M"

    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(inflate(parent, R.layout.item_music_layout))

    /**
     * Looks up the row's child views once for each created holder.
     */
    class ViewHolder(itemView: View) : ItemViewHolder<RoomPlayCenter.RoomMusicInfo>(itemView) {
        val songNameView: TextView = itemView.findViewById(R.id.tv_song_name)
        val songSizeView: TextView = itemView.findViewById(R.id.tv_song_size)
        val uploadNickView: TextView = itemView.findViewById(R.id.tv_song_upload_nick)
        val listenIconView: ImageView = itemView.findViewById(R.id.music_listen)
        val collectIconView: ImageView = itemView.findViewById(R.id.music_collect)
    }
}
