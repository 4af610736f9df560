/*
 * Binds each song row of a list, where a Data item pairs a song record with a mutable download
 * progress and play state. A full bind fills the name, a comma-joined singer list, the duration
 * and the play button. The diff callbacks match rows by musicId and compare only progress and play
 * state, and two named payloads let a changed row update just the button. Clicking either the row
 * or the button asks the view model, taken from the adapter's activity, for that song's detail.
 */
package com.dorvarex.girgir.txmusic.binder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.widget.MusicPlayStateButton
import com.dorvarex.girgir.txmusic.data.KTVMusicInfoSet
import com.dorvarex.girgir.txmusic.viewmodel.TxSongsViewModel
import com.jxinsurance.tcqianshou.R
import net.fennerel.lib.ItemViewBinder
import net.fennerel.lib.ItemViewHolder
import net.fennerel.lib.PayloadItem
import net.fennerel.lib.PayloadKey
import tv.athena.klog.api.Logger

/**腾讯版歌曲列表binder**/
class TxSongsMusicBinder : ItemViewBinder<TxSongsMusicBinder.Data, TxSongsMusicBinder.ViewHolder>() {

    /**
     * Looks up the view model on each call through ViewModelHelper for the adapter's activity, and
     * may return null.
     */
    private fun getViewModel(): TxSongsViewModel? =
        adapter.activity.let {
            ViewModelHelper.get(
                it, TxSongsViewModel::class.java
            )
        }

    data class Data(
        val songInfo: KTVMusicInfoSet,
        var downloadProgress: Float,
        var playState: MusicPlayState
    )

    /**
     * Matches the exact class, so a subclass of Data is not handled by this binder.
     */
    override fun isForDataType(anyData: Any): Boolean = anyData::class == Data::class

    override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
        return oldItem.songInfo.musicId == newItem.songInfo.musicId
    }

    /**
     * Name, singers and duration are not compared, so a row with the same id, progress and state
     * counts as unchanged.
     */
    override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
        return oldItem.downloadProgress == newItem.downloadProgress && oldItem.playState == newItem.playState
    }

    /**
     * Registers one payload per changing field, each with a selector that reads the value to
     * compare.
     */
    override fun getPayloadItem() = PayloadItem<Data> {
        addPayload("progress") { it.downloadProgress }
        addPayload("playState") { it.playState }
    }

    override fun onBindViewPayloadHolder(
        holder: ViewHolder,
        data: Data,
        position: Int,
        payload: PayloadKey
    ): Boolean {
        // run yields its last expression, so the result is whatever the playState ifRemoved call
        // returns.
        val result = payload.run {
            ifRemoved("progress") {
                updateProgress(data.downloadProgress, holder)
            }

            ifRemoved("playState") {
                updateState(data, holder)
            }
        }
        // Listeners are set again so the click captures this newer Data instance, not the one from
        // the last full bind.
        holder.playButton.setOnClickListener {
            onPlayStateClick(holder.playButton, data)
        }
        holder.itemView.setOnClickListener {
            onPlayStateClick(holder.playButton, data)
        }
        return result
    }

    override fun onBindViewHolder(holder: ViewHolder, data: Data, position: Int) {
        val songData = data.songInfo
        holder.nameView.text = songData.name

        // 需要显示歌唱者
        if (songData.singerSet.isNotEmpty()) {
            // Example: singers A and B build "A,B,", and the substring drops the trailing comma,
            // giving "演唱者：A,B".
            val len = songData.singerSet.size
            var uploadNickStr = ""
            for (i in 0 until len) {
                uploadNickStr += "${songData.singerSet[i]},"
            }
            holder.uploaderView.text = "演唱者：${uploadNickStr.substring(0, uploadNickStr.length - 1)}"
        } else {
            // Cleared explicitly so a recycled row does not keep a previous song's singers.
            holder.uploaderView.text = ""
        }

        holder.sizeView.text = "音乐时长：${songData.duration}s"

        holder.playButton.setOnClickListener {
            onPlayStateClick(holder.playButton, data)
        }
        holder.itemView.setOnClickListener {
            onPlayStateClick(holder.playButton, data)
        }
        // The state is applied first, then the progress is shown whatever the state is.
        updateState(data, holder)
        updateProgress(data.downloadProgress, holder)

    }

    private fun updateProgress(
        progress: Float,
        holder: ViewHolder
    ) {
        holder.playButton.showProgress(progress)
    }

    private fun updateState(data: Data, holder: ViewHolder) {
        holder.playButton.changeState(data.playState)
        // Progress is redrawn here only while downloading, so a state-only payload leaves other
        // states' buttons untouched.
        if (data.playState == MusicPlayState.DOWNLOADING) {
            holder.playButton.showProgress(data.downloadProgress)
        }
    }

    private fun onPlayStateClick(
        mMusicButton: MusicPlayStateButton,
        data: Data
    ) {
        // With no view model the click does nothing, and the row changes only when new Data is
        // bound.
        getViewModel()?.let {
            it.getMusicDetail(data.songInfo.musicId) {

            }
        }
        Logger.d("txSongsViewModel", getViewModel().toString())
    }

    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(inflate(parent, R.layout.layout_music_choose_item))

    class ViewHolder(itemView: View) : ItemViewHolder<Data>(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_song_name)
        private val stateTagView: TextView = itemView.findViewById(R.id.tv_music_song_state_tag)
        val sizeView: TextView = itemView.findViewById(R.id.tv_song_size)
        val uploaderView: TextView = itemView.findViewById(R.id.tv_song_upload_nick)
        val playButton: MusicPlayStateButton = itemView.findViewById(R.id.view_music_play)
    }
}
