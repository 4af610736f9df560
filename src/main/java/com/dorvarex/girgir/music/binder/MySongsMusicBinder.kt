/*
 * Binds rows of a "my songs" list: each Data item pairs a SongInfo with a mutable download
 * progress and play state, and a full bind fills the name, size, uploader, source tag, deleted
 * styling and play button. Payload binds refresh only the parts named by a changed key, then
 * reattach the click listeners. Taps on the row or its button go to handlePlayStateClick, which
 * branches on the button's current state and calls the view model. The click handler writes
 * Data.playState and the button state together, so later binds show the same state. A long press
 * asks for confirmation and then deletes the song through ISongListApi on GlobalScope.
 */
package com.dorvarex.girgir.music.binder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.duowan.makefriends.music.viewmodel.MySongsViewModel
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSource
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.data.SongInfo
import com.dorvarex.girgir.music.widget.MusicPlayStateButton
import com.jxinsurance.tcqianshou.R

import java.text.DecimalFormat

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.fennerel.lib.ItemBinder
import net.fennerel.lib.ItemViewHolder
import net.fennerel.lib.PayloadItem
import net.fennerel.lib.PayloadKey
import net.slog.SLoggerFactory

import tv.athena.core.axis.Axis
import tv.athena.util.AppContext

/**
 * 平台约会-曲库-“我的歌单”展示cell
 */
class MySongsMusicBinder() : ItemBinder<MySongsMusicBinder.Data, MySongsMusicBinder.ViewHolder>() {

    private val logger = SLoggerFactory.getLogger("MySongsMusicBinder")

    //获取viewModel @[MySongsViewModel]
    private val viewModel: MySongsViewModel?
        get() = host.fragment?.let { ViewModelHelper.get(it, MySongsViewModel::class.java) }

    /**
     * Matches the exact class only, so a subclass of Data is not handled by this binder.
     */
    override fun canHandle(anyData: Any): Boolean = anyData::class == Data::class

    /**
     * Rows are the same item when their song detail ids match, even if other fields differ.
     */
    override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem.songInfo.detail.id == newItem.songInfo.detail.id

    /**
     * Only progress, play state and deleted flag are compared, so a change to name, size or source
     * alone does not rebind the row.
     */
    override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean =
            oldItem.downloadProgress == newItem.downloadProgress && oldItem.playState == newItem.playState && oldItem.songInfo.isDeleted == newItem.songInfo.isDeleted

    /**
     * Registers the values that are compared between old and new items; a differing value yields a
     * partial bind under that key.
     */
    public override fun getPayloadItem() = PayloadItem<Data> {
        addPayload("progress") { it.downloadProgress }
        addPayload("playState") { it.playState }
        addPayload("isDeleted") { it.songInfo.isDeleted }
    }

    /**
     * Each matched key redraws only its own part; the Boolean from the run block is returned as
     * the result.
     */
    override fun onBindViewPayloadHolder(holder: ViewHolder, data: Data, pos: Int, payload: PayloadKey): Boolean {
        return payload.run {
            addPayload("progress") { bindProgress(data.downloadProgress, holder) }
            addPayload("playState") { updatePlayState(data, holder) }
            addPayload("audioState") { bindSource(data.songInfo, holder) }
            addPayload("isDeleted") { applyItemStyle(data.songInfo.isDeleted, holder) }
        }.apply {
            // Listeners are set again because the lambdas capture this bind's Data instance, which
            // may be a new object after a diff.
            holder.playButton.setOnClickListener {
                handlePlayStateClick(holder.playButton, data)
            }
            holder.itemView.setOnClickListener {
                handlePlayStateClick(holder.playButton, data)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, data: Data, pos: Int) {
        logger.debug("[onBindViewHolder] data: $data, pos: $pos")

        holder.apply {
            val item = data.songInfo.detail
            songName.text = item.name
            sizeView.text = formatSizeMb(item.size)
            uploadNick.text = String.format(ResourceUtil.getString(R.string.home_music_upload_nick), item.uploadNick)
            //曲库来源
            bindSource(data.songInfo, holder)
            //审核状态
            applyItemStyle(data.songInfo.isDeleted, holder)
            //播放状态
            updatePlayState(data, holder)

            playButton.setOnClickListener {
                handlePlayStateClick(holder.playButton, data)
            }
            itemView.setOnClickListener {
                handlePlayStateClick(holder.playButton, data)
            }

            //删除曲目
            itemView.setOnLongClickListener {
                // Deletion only calls the service; this binder does not remove the row itself.
                CommonDialog.Builder().setTitle(ResourceUtil.getString(R.string.music_delete_song_title))
                        .setMessage(ResourceUtil.getString(R.string.music_delete_song_content_my_song))
                        .setOnConfirmListener {
                            GlobalScope.launch {
                                Axis.getService(ISongListApi::class.java)?.deleteSong(data.songInfo.detail.id)
                            }
                        }.build().show(this@MySongsMusicBinder.host.fragmentManager)
                // Returning true consumes the long press, so the click listener on the same view
                // does not also fire.
                true
            }
        }
    }

    /**
     * Deleted songs are stopped first with a toast; otherwise the branch is chosen by the button's
     * displayed state, not by data.playState.
     */
    private fun handlePlayStateClick(v: MusicPlayStateButton, data: Data) {
        if (data.songInfo.isDeleted) {
            ToastUtil.show(ResourceUtil.getString(R.string.music_when_on_audit_song_unplayable))
            return
        }
        val s = data.songInfo
        when (v.playState) {
            MusicPlayState.DOWNLOADING -> {
                //已经点击了下载，再点击下载暂停，模拟status改变
                viewModel?.cancelDownload(data.songInfo)
                // Button and data are both set to FINISH so a later full bind shows the same
                // state.
                v.changeState(MusicPlayState.FINISH)
                data.playState = MusicPlayState.FINISH
            }
            MusicPlayState.PLAYING -> {
                //已经点击播放了，再次点击，暂停
                viewModel?.stop(data.songInfo)
            }
            else -> {
                // Checks run in order: a downloaded song plays or resumes, a song that needs
                // downloading starts the download, and anything else falls through.
                if (s.isDownloaded) {
                    if (v.playState == MusicPlayState.PAUSE) {
                        //已暂停，继续播放
                        viewModel?.resume()
                    } else {
                        //从手机本地播放
                        viewModel?.play(data.songInfo)
                    }
                } else if (s.needsDownload) {
                    //未下载，但已成功上传到服务端的，则需要通过网络下载
                    if (!BooleanUtil.check()) return
                    // Starting a download also marks the item DOWNLOADING and shows its current
                    // progress at once, before any progress payload arrives.
                    viewModel?.download(data.songInfo)
                    data.playState = MusicPlayState.DOWNLOADING
                    v.changeState(MusicPlayState.DOWNLOADING)
                    v.showProgress(data.downloadProgress)
                } else if (s.isDeleted) {
                    //被删除的歌曲
                    ToastUtil.show(ResourceUtil.getString(R.string.music_when_on_delete_song_unplayable))
                } else {
                    //其他状态，打印错误日志
                    logger.error("[onPlayStateClick] illegal state, data: $data")
                }
            }
        }
    }

    private fun updatePlayState(data: Data, holder: ViewHolder) {
        logger.debug("[updatePlayState] data: $data")

        // Progress is drawn only in the DOWNLOADING state; other states show just the state icon.
        holder.playButton.changeState(data.playState)
        if (data.playState == MusicPlayState.DOWNLOADING) {
            holder.playButton.showProgress(data.downloadProgress)
        }
    }

    /**
     * Deleted songs are greyed out and lose the play button; the else branch restores the normal
     * colours and visibility, which is needed because holders are reused.
     */
    private fun applyItemStyle(isDeleted: Boolean, holder: ViewHolder) {
        if (isDeleted) {
            val color = AppContext.get().resources.getColor(R.color.color_b7b7b7)
            holder.songName.setTextColor(color)
            holder.sizeView.setTextColor(color)
            holder.uploadNick.setTextColor(color)
            holder.playButton.visibility = View.GONE
        } else {
            holder.songName.setTextColor(AppContext.get().resources.getColor(R.color.color_2e2e2e))
            holder.sizeView.setTextColor(AppContext.get().resources.getColor(R.color.color_2e2e2e))
            holder.uploadNick.setTextColor(AppContext.get().resources.getColor(R.color.color_999999))
            holder.playButton.visibility = View.VISIBLE
        }
    }

    /**
     * 格式化文件大小为"M"单位，显示到小数点后两位
     */
    private fun formatSizeMb(size: Long): String {
        // Divides by 1024 and keeps two decimals, for example size 2048 gives "2.00M".
        val str = String.format("%.2f", size / 1024f)
        return "${str}M"
    }

    private fun bindProgress(progress: Float, holder: ViewHolder) {
        holder.playButton.showProgress(progress)
    }

    private fun bindSource(v: SongInfo, holder: ViewHolder) {
        // UPLOAD and COLLECT hide the tag; every other source shows the local-source tag.
        when (v.source) {
            MusicSource.UPLOAD -> {
                holder.stateTag.visibility = View.GONE
            }
            MusicSource.COLLECT -> {
                holder.stateTag.visibility = View.GONE
            }
            else -> {
                holder.stateTag.setBackgroundResource(R.drawable.shape_cb_0edefc)
                holder.stateTag.text = ResourceUtil.getString(R.string.music_song_source_local)
                holder.stateTag.visibility = View.VISIBLE
                // This replaces the size text set earlier in onBindViewHolder, so on a full bind
                // bindSource must run after that line.
                holder.sizeView.text = formatFileSize(v.detail.size)
            }
        }
    }

    private fun formatFileSize(size: Long): String {
        val df = DecimalFormat("0.0")
        // Sizes above 0.1 after dividing by 1048576 show in M, otherwise in K: 524288 gives
        // "0.5M", and 51200 gives 0.0488, so it shows 51200 / 1024 as "50.0K".
        return (size / 1048576f).let {
            if (it > 0.1f) {
                df.format(it) + "M"
            } else {
                df.format(size / 1024f) + "K"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Each row is inflated from the my-songs item layout.
        return ViewHolder(inflate(parent, R.layout.mulmusic_home_binder_item_my_songs))
    }

    /**
     * View lookups are done once when the holder is created and kept for reuse.
     */
    class ViewHolder(itemView: View) : ItemViewHolder<Data>(itemView) {
        val songName: TextView = itemView.findViewById(R.id.tv_song_name)
        val stateTag: TextView = itemView.findViewById(R.id.tv_music_song_state_tag)
        val sizeView: TextView = itemView.findViewById(R.id.tv_song_size)
        val uploadNick: TextView = itemView.findViewById(R.id.tv_song_upload_nick)
        val playButton: MusicPlayStateButton = itemView.findViewById(R.id.view_music_play)
    }

    /**
     * Progress and play state are var so the click handler can change them in place; new items
     * start at 0 progress and FINISH.
     */
    data class Data(val songInfo: SongInfo, var downloadProgress: Float = 0f, var playState: MusicPlayState = MusicPlayState.FINISH)
}
